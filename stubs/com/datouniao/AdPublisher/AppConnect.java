// Stand-in for the datouniao offer-wall SDK, which no registry serves: it answers unpaid, an amount of 0,
// and shows a Toast where the offer wall would open.
package com.datouniao.AdPublisher;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private final Context context;

	private AppConnect(Context context) {
		this.context = context;
	}

	public static AppConnect getInstance(Context context) {
		return new AppConnect(context);
	}

	public void GetAmount(GetAmountNotifier notifier) {
		notifier.GetAmountResponse("积分", 0);
	}

	public void ShowAdsOffers() {
		Toast.makeText(context, "datouniao 积分墙在此打开", Toast.LENGTH_SHORT).show();
	}
}
