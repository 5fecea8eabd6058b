// Stand-in for the datouniao offer-wall SDK: its amount callback.
package com.datouniao.AdPublisher;

public interface GetAmountNotifier {
	void GetAmountResponse(String currencyName, float amount);

	void GetAmountResponseFailed(String error);
}
