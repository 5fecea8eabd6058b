/*
 * Shows a paged welcome screen whose dot indicators follow the scroll layout, while a worker
 * thread fetches a switch value from a URL stored in resources. Tapping start either opens
 * OtherActivity (switch "1") or shakes the layout and shows a dialog asking for points from one of
 * three offer-wall services, chosen by the switch. Each service reports its balance through a
 * callback that writes a point count or an activation flag into the "data" preferences file. The
 * click handler and onResume read those stored values back. The three services share that one file
 * but use separate keys.
 */
package com.sollebex.yig.yaolala.dniaiye.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chen.weixin.test.MyScrollLayout;
import com.chen.weixin.test.OnViewChangeListener;
import com.datouniao.AdPublisher.GetAmountNotifier;
import com.datouniao.AdPublisher.SpendNotifier;
import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TestWeiXinWhatsNewActivity extends Activity implements
		OnViewChangeListener, Runnable, GetAmountNotifier, SpendNotifier,
		UpdatePointsNotifier {
	/**
	 * Offer-wall client of the default branch; this activity is passed to it as the listener, so
	 * its results arrive in GetAmountResponse and GetSpendResponse.
	 */
	private com.datouniao.AdPublisher.AppConnect appConnectInstance;
	private SharedPreferences sp;
	private boolean isAct;
	private float coin;
	private SharedPreferences jin_sp;
	private float jin_coin;
	private boolean jin_isAct;
	private LinearLayout animLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private MyScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	/**
	 * One indicator per page of mScrollLayout; the disabled one marks the current page.
	 */
	private ImageView[] imgs;
	private int count;
	private int currentItem;
	Context mContext;
	private Button startBtn;
	private String serverSwitch;
	private ProgressDialog pd;
	RelativeLayout mLayout;// 动画
	private RelativeLayout mainRLayout;
	private SharedPreferences pu_sp;
	private boolean pu_isAct;
	private int pu_coin;
	// 激活最少需要的积分
	private int PU_NEED_COIN = 55;
	/**
	 * Point threshold for the DianJinPlatform branch (switch "2").
	 */
	private int jin_NEED_COIN = 55;

	/**
	 * Point threshold for the default branch (any switch other than "1", "2" or "3").
	 */
	private int NEED_COIN = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		mContext = this;
		// mLayout and mainRLayout resolve the same view id; mLayout is the one the start button
		// shakes.
		mLayout = findViewById(R.id.mainRLayout);

		// 获取积分信息
		pu_sp = getSharedPreferences("data", Context.MODE_WORLD_READABLE);
		AppConnect.getInstance(this);
		pu_coin = pu_sp.getInt("pu_coin", 0);
		// The result arrives later in getUpdatePoints, so the pu_coin read just above is whatever
		// an earlier callback stored.
		AppConnect.getInstance(this).getPoints(this);

		// 应用 id 与密钥
		DianJinPlatform.initialize(this, 0,
				"YOUR_DIANJIN_APP_KEY");
		// 应用内广告
		jin_sp = getSharedPreferences("data", Context.MODE_WORLD_READABLE);
		jin_isAct = jin_sp.getBoolean("jin_isAct", false);
		jin_coin = jin_sp.getFloat("jin_coin", 0);
		// 应用内广告
		sp = getSharedPreferences("data", Context.MODE_WORLD_READABLE);

		appConnectInstance = com.datouniao.AdPublisher.AppConnect
				.getInstance(this);
		isAct = sp.getBoolean("isAct", false);

		// GetAmount answers asynchronously through GetAmountResponse, so the coin read below is
		// the value saved by a previous response.
		appConnectInstance.GetAmount(this);
		coin = sp.getFloat("coin", 0);

		// Not cancelable; it stays up until run() dismisses it after the switch request ends.
		pd = ProgressDialog.show(TestWeiXinWhatsNewActivity.this, "请稍后...",
				"正在加载应用程序...", true, false);
		// serverSwitch is assigned only when run() finishes on this worker thread.
		new Thread(this).start();

		initView();
	}

	private void initView() {

		mScrollLayout = findViewById(R.id.ScrollLayout);
		pointLLayout = findViewById(R.id.llayout);
		mainRLayout = findViewById(R.id.mainRLayout);
		startBtn = findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		animLayout = findViewById(R.id.animLayout);
		leftLayout = findViewById(R.id.leftLayout);
		rightLayout = findViewById(R.id.rightLayout);

		// The page count comes from the scroll layout, so pointLLayout must hold at least that
		// many children, each an ImageView, or the cast or index fails.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		currentItem = 0;
		// Page 0 starts as the selected dot.
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);

	}

	public void OnViewChange(int position) {
		setcurrentPoint(position);

	}

	/**
	 * Ignores out-of-range or unchanged positions. Example with 3 pages, moving from 0 to 2:
	 * imgs[0] is re-enabled, imgs[2] is disabled, and currentItem becomes 2.
	 */
	private void setcurrentPoint(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:

				// 服务器开关：1 直接进入，其余先提示用积分激活
				if (serverSwitch.equals("1")) {
					Intent theMain = new Intent(
							TestWeiXinWhatsNewActivity.this,
							OtherActivity.class);
					startActivity(theMain);
					finish();
				} else if (serverSwitch.equals("2")) {
					Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
							R.anim.shake_y);
					mLayout.startAnimation(shakeAnim);

					// The balance request is asynchronous, so the jin_coin read on the next line
					// reflects an earlier response, not this one.
					getAndHandleBalance();
					jin_coin = jin_sp.getFloat("jin_coin", 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TestWeiXinWhatsNewActivity.this);
					builder.setCancelable(true);
					builder.setTitle("温馨提示");
					// The shown balance is jin_coin modulo the threshold; a stored 20 prints as
					// "20.0" because jin_coin is a float.
					String message = "      请先激活，永久开启仅需要"
							+ jin_NEED_COIN
							+ "个积分，激活后可永久开启"
							+ "本游戏的其他所有功能"
							+ "，您当前积分余额为"
							+ (jin_coin % jin_NEED_COIN)
							+ "，可以"
							+ "通过下载安装精品应用免费获得积分，"
							+ " 为确保积分到账，安装后请启动一次！";
					builder.setMessage(message);
					builder.setPositiveButton("免费获取积分",
							new NdOkButListening());
					builder.create().show();
				} else if (serverSwitch.equals("3")) {
					Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
							R.anim.shake_y);
					mLayout.startAnimation(shakeAnim);
					// This is the only place pu_isAct is refreshed, and onResume reads it.
					pu_isAct = pu_sp.getBoolean("pu_isAct", false);
					AppConnect.getInstance(TestWeiXinWhatsNewActivity.this)
							.getPoints(TestWeiXinWhatsNewActivity.this);
					pu_coin = pu_sp.getInt("pu_coin", 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TestWeiXinWhatsNewActivity.this);
					builder.setTitle("温馨提示");
					// pu_coin is an int, so a stored 30 with threshold 55 prints as 30.
					String message = "      请先激活，永久开启仅需要"
							+ PU_NEED_COIN
							+ "个积分，激活后可永久开启"
							+ "本游戏的其他所有功能"
							+ "，您当前积分余额为"
							+ (pu_coin % PU_NEED_COIN)
							+ "，可以"
							+ "通过下载安装精品应用免费获得积分，"
							+ " 为确保积分到账，安装后请启动一次！";
					builder.setMessage(message);
					builder.setPositiveButton("免费获取积分",
							new PuOkButListening());

					builder.create().show();

				} else {
					Animation shakeAnim = AnimationUtils.loadAnimation(mContext,
							R.anim.shake_y);
					mLayout.startAnimation(shakeAnim);
					isAct = sp.getBoolean("isAct", false);
					coin = sp.getFloat("coin", 0);
					appConnectInstance
							.GetAmount(TestWeiXinWhatsNewActivity.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TestWeiXinWhatsNewActivity.this);
					builder.setTitle("温馨提示");
					// With NEED_COIN 6, a stored coin of 4.5 prints as 4.5.
					String message = "      请先激活，永久开启仅需要"
							+ NEED_COIN
							+ "个积分，您当前的积分余额为"
							+ (coin % NEED_COIN)
							+ "，可通过免费下载安装精品应用获取积分，"
							+ "获得积分后可永久启动，为确保积分到账，安装后请启动一次！";
					builder.setMessage(message);
					builder.setPositiveButton("免费获取积分",
							new OkButListening());
					builder.create().show();
				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed whether or not the dialog appears. Confirming ends the whole
			// process with System.exit rather than finishing the activity.
			if (pu_coin > 1 || jin_coin >= 0 || coin > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("确定退出");
				builder.setIcon(R.drawable.icon);
				builder.setMessage("您确定要退出吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});

				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Zero or negative totals are ignored. A total below PU_NEED_COIN is saved as pu_coin; for
	 * example, 40 saves 40. A total of 55 or more sets pu_isAct and leaves pu_coin unchanged.
	 */
	public void getUpdatePoints(String currencyName, int points) {
		if (points > 0) {
			if (points < PU_NEED_COIN) {
				SharedPreferences.Editor editor = pu_sp.edit();
				editor.putInt("pu_coin", points);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = pu_sp.edit();
				editor.putBoolean("pu_isAct", true);
				editor.commit();
			}
		}
	}

	/**
	 * On failure, nothing is written and the earlier stored values stay in place.
	 */
	public void getUpdatePointsFailed(String error) {
	}

	/**
	 * Same split as getUpdatePoints, for the DianJin keys. Example: a balance of 70 sets jin_isAct
	 * and asks the platform to consume 55 points. The consume response is not examined.
	 */
	private void handleData(float balance) {
		if (balance > 0) {
			if (balance < jin_NEED_COIN) {
				SharedPreferences.Editor editor = jin_sp.edit();
				editor.putFloat("jin_coin", balance);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = jin_sp.edit();
				editor.putBoolean("jin_isAct", true);
				editor.commit();
				
				DianJinPlatform.consume(this, jin_NEED_COIN, new WebServiceListener<Integer>() {
					public void onResponse(int responseCode, Integer result) {
					}
				});
			}
		}
	}

	/**
	 * Only responseCode 0 passes the balance to handleData; any other code drops it.
	 */
	private void getAndHandleBalance() {
		DianJinPlatform.getBalance(this,
				new WebServiceListener<Float>() {
					public void onResponse(int responseCode, Float balance) {
						switch (responseCode) {
						case 0:
							handleData(balance);
							break;
						default:
							break;
						}
					}

				});
	}

	protected void onResume() {
		// isAct is re-read because the amount callbacks may have changed the stored flag while the
		// activity was paused.
		isAct = sp.getBoolean("isAct", false);
		if (!isAct) {
			appConnectInstance.GetAmount(this);
		}
		if(!pu_isAct){
			// pu_isAct is the field last read in the switch "3" click branch, false until then, so
			// a spend of PU_NEED_COIN is requested on every resume before that.
			AppConnect.getInstance(TestWeiXinWhatsNewActivity.this).spendPoints(PU_NEED_COIN, this);
		}
		super.onResume();
	}

	/**
	 * A positive amount below NEED_COIN saves it and clears isAct; for example, 3 stores coin 3.
	 * An amount of 6 or more only sets isAct. Zero or negative saves the amount and clears the
	 * flag.
	 */
	public void GetAmountResponse(String currencyName, float amount) {
		if (amount > 0) {
			if (amount < NEED_COIN) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isAct", false);
				editor.putFloat("coin", amount);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isAct", true);
				editor.commit();
			}
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isAct", false);
			editor.putFloat("coin", amount);
			editor.commit();
		}
	}

	public void GetAmountResponseFailed(String error) {
	}

	/**
	 * Applies the same amount-to-flag mapping as GetAmountResponse, to spend results.
	 */
	public void GetSpendResponse(String currencyName, float amount) {
		if (amount > 0) {
			if (amount < NEED_COIN) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putFloat("coin", amount);
				editor.putBoolean("isAct", false);
				editor.commit();
			} else {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isAct", true);
				editor.commit();
			}
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putFloat("coin", amount);
			editor.putBoolean("isAct", false);
			editor.commit();
		}
	}

	public void GetSpendResponseFailed(String error) {
	}

	/**
	 * Positive button of the default-branch dialog; opens that service's offer list.
	 */
	class OkButListening implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			appConnectInstance.ShowAdsOffers();

		}
	}

	/**
	 * Positive button of the switch "3" dialog; opens the offer list of the AppConnect client that
	 * reports to getUpdatePoints.
	 */
	class PuOkButListening implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			AppConnect.getInstance(TestWeiXinWhatsNewActivity.this).showOffers(
					TestWeiXinWhatsNewActivity.this);

		}
	}

	/**
	 * Positive button of the switch "2" dialog; opens the DianJin offer wall in portrait.
	 */
	class NdOkButListening implements
			DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			DianJinPlatform.showOfferWall(TestWeiXinWhatsNewActivity.this, DianJinPlatform.Oriention.PORTRAIT);
		}
	}

	public void run() {
		// Replaces escaped "&amp;" sequences in the stored URL with plain ampersands before the
		// request is built.
		serverSwitch = getServiceData(getResources().getString(R.string.swith_url)
				.replaceAll("&amp;", "&"));
		// A null or empty reply maps to "4", which routes the start button to the default branch.
		if (serverSwitch == null || "".equals(serverSwitch)) {
			serverSwitch = "4";
		}
		pd.dismiss();

	}

	/**
	 * Sends a POST and returns the body only for status 200 with an entity. Any other status or
	 * any exception yields "". For example, a 404 returns "", which run() turns into "4".
	 */
	public String getServiceData(String url) {
		String data = "";
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(url));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					data = EntityUtils.toString(entity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in every case, so the client's connections are released even when execute
			// throws.
			client.getConnectionManager().shutdown();
		}
		return data;
	}

}
