// Stand-in for the waps offer-wall SDK: its points callback.
package com.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
