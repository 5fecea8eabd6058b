// Stand-in for the datouniao offer-wall SDK: its spend callback.
package com.datouniao.AdPublisher;

public interface SpendNotifier {
	void GetSpendResponse(String currencyName, float amount);

	void GetSpendResponseFailed(String error);
}
