// Stand-in for the waps offer-wall SDK, which no registry serves: it answers unpaid, a balance of 0 points,
// refuses every spend for want of points, and shows a Toast where the offer wall would open.
package com.waps;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	public static AppConnect getInstance(Context context) {
		return new AppConnect();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", 0);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		notifier.getUpdatePointsFailed("积分不足");
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "waps 积分墙在此打开", Toast.LENGTH_SHORT).show();
	}
}
