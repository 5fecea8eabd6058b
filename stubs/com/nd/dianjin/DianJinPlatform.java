// Stand-in for the DianJin offer-wall SDK, which no registry serves: it answers unpaid, a balance of 0 with
// code 0 (success), refuses every consume (code 1), and shows a Toast where the offer wall would open.
package com.nd.dianjin;

import android.content.Context;
import android.widget.Toast;

import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform {
	public enum Oriention {
		PORTRAIT
	}

	public static void initialize(Context context, int appId, String appKey) {
	}

	public static void getBalance(Context context, WebServiceListener<Float> listener) {
		listener.onResponse(0, 0f);
	}

	public static void consume(Context context, int amount, WebServiceListener<Integer> listener) {
		listener.onResponse(1, null);
	}

	public static void showOfferWall(Context context, Oriention oriention) {
		Toast.makeText(context, "DianJin 积分墙在此打开", Toast.LENGTH_SHORT).show();
	}
}
