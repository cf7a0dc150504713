/*
 * Shows ads in a flipper that slides and fades from one banner to the next. Either constructor
 * stores colors and options in the static AdConfig. init then prepares animations, device
 * identifiers and an AdLoader, and either shows the static cachedAd or posts this Runnable. run
 * starts an AdRequestThread that gets this view's context, handler and loader through static
 * fields. showAd adds a new AdLayout and flips to it. onItemClick turns a clicked item into an
 * intent, first starting a UrlPingThread for its fee URI when one is set. Window visibility
 * changes and detaching start or stop loading.
 */
package com.selrafen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class AdView extends ViewFlipper implements AdClickListener, Runnable {

	private final String schemaUri = "http://schemas.android.com/apk/res/";
	private final int timeout = 700;
	private final int refreshInterval = 20;
	private Context context;
	Handler handler;
	private AlphaAnimation fadeInAnim;
	private AlphaAnimation fadeOutAnim;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private AdLoader loader;
	private View rootView;
	private List adViews = new ArrayList();
	private boolean running = true;
	/**
	 * Both fields are static, so every AdView shares one cached ad and at most one live request
	 * thread.
	 */
	static CachedAd cachedAd = null;
	private static AdRequestThread adThread = null;

	public static void setListener(AdEventListener eventListener) {
		AdUtil.eventListener = eventListener;
	}

	public AdView(Context context, int startColor, int endColor) {
		super(context);

		handler = new AdHandler(this);
		this.context = context;
		AdConfig.appKey = 11351488;
		AdConfig.startBackgroundColor = startColor;
		AdConfig.endBackgroundColor = endColor;
		AdConfig.textColor = Color.WHITE;
		AdConfig.backgroundTransparent = 100;
		AdConfig.autoFit = true;
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		handler = new AdHandler(this);
		this.context = context;
		AdConfig.appKey = MetaDataReader.readMetaData(context, "appkey");
		// Attributes are read from the app's own namespace; any attribute left unset keeps the
		// value AdConfig already holds.
		if (null != attrs) {
			String namespace = schemaUri
					+ context.getPackageName();

			AdConfig.backgroundTransparent = attrs.getAttributeIntValue(
					namespace, "backgroundTransparent",
					AdConfig.backgroundTransparent);
			AdConfig.autoFit = attrs.getAttributeBooleanValue(namespace,
					"autoFit", AdConfig.autoFit);
			String textColor = attrs.getAttributeValue(namespace, "textColor");
			if (null != textColor) {
				AdConfig.textColor = Color.parseColor(textColor);
			}

			String startBackgroundColor = attrs.getAttributeValue(namespace,
					"startBackgroundColor");
			if (null != startBackgroundColor) {
				AdConfig.startBackgroundColor = Color
						.parseColor(startBackgroundColor);
			}

			String endBackgroundColor = attrs.getAttributeValue(namespace,
					"endBackgroundColor");
			if (null != endBackgroundColor) {
				AdConfig.endBackgroundColor = Color
						.parseColor(endBackgroundColor);
			}

		}
		init();
	}

	private void init() {
		AdUtil.log("init");

		// The new ad slides up from one view height below while fading in, and the old one slides
		// up and out while fading out, both over 300 ms.
		AnimationSet animIn = new AnimationSet(true);
		slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnim.setDuration(300);
		fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(300);
		animIn.addAnimation(slideInAnim);
		animIn.addAnimation(fadeInAnim);
		setInAnimation(animIn);

		AnimationSet animOut = new AnimationSet(true);
		slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		slideOutAnim.setDuration(300);
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(300);
		animOut.addAnimation(slideOutAnim);
		animOut.addAnimation(fadeOutAnim);
		setOutAnimation(animOut);

		setBackgroundColor(Color.TRANSPARENT);
		setLayoutParams(AdUtil.createLayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// initializer info
		AdConfig.filesDir = "/data/data/"
				+ context.getApplicationContext().getPackageName() + "/files";

		DeviceInfo.model = Build.MODEL;
		DeviceInfo.osVersion = Build.VERSION.RELEASE;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId;
		String androidId;

		deviceId = telephonyManager.getDeviceId();
		// Without an IMEI, the ANDROID_ID is parsed as hex, capped at its first 15 digits (at most
		// 60 bits) so it fits a long. With an IMEI, every non-digit is stripped, so "35-12"
		// becomes 3512.
		if (null == deviceId) {
			androidId = Settings.System.getString(
					context.getContentResolver(),
					Settings.System.ANDROID_ID);
			DeviceInfo.uid = Long.parseLong(
					androidId.length() > 15 ? androidId.substring(0, 15) : androidId, 16);
			deviceId = androidId;
		} else {

			deviceId = deviceId.replaceAll("[^0-9]+", "");

			DeviceInfo.uid = Long.parseLong(deviceId);
		}

		Log.i("adsdk", "deviceId" + deviceId);
		Log.i("adsdk", "uid" + Long.toString(DeviceInfo.uid));

		DeviceInfo.networkType = -1;
		DeviceInfo.simType = -1;

		// initialize
		AdInitializer.initialize();
		rootView = this;

		// initialize end
		AdUtil.log("initEx");
		// Removes any earlier post of this Runnable so init never queues a second one.
		handler.removeCallbacks(this);
		running = true;

		loader = new AdLoader(context);

		// A cached ad is shown at once; otherwise run is posted to start the first request.
		if (cachedAd != null) {
			showAd(cachedAd);
			AdUtil.log("get ad from buffer..." + cachedAd.getAdInfo().getAdId());
		} else {
			handler.post(this);
		}
		AdRequestThread.context = context;
		AdRequestThread.handler = handler;
		AdRequestThread.loader = loader;
	}

	final void showAd(CachedAd freshAd) {
		AdUtil.log("showFreshAdID:" + freshAd.getAdInfo().getAdId());
		AdLayout layout = new AdLayout(context, freshAd.getAdInfo(),
				freshAd.getItems(), AdConfig.autoFit, freshAd.isDeleted());
		layout.setListener(this);
		layout.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int viewCount = adViews.size();
		// At most two layouts are kept: with two present the oldest is removed before the new one
		// is added, and the flip runs only if an ad was already showing.
		if (viewCount >= 2) {
			View ad = (View) adViews.get(0);
			removeView(ad);
			adViews.remove(0);
		}
		adViews.add(layout);
		addView(layout, lp);
		if (viewCount > 0) {
			showNext();
		}
	}

	private void stopAdLoading() {
		handler.removeCallbacks(this);
		AdRequestThread.running = false;
		running = false;
		loader.stopLoading();
	}

	@Override
	public final void onItemClick(int id) {
		Intent intent = null;
		int viewCount = adViews.size();
		if (viewCount <= 0) {
			return;
		}
		viewCount -= 1;
		// The last added layout is the one being shown, and its item at index id - 256 is the one
		// clicked.
		AdItem item = (AdItem) ((AdLayout) adViews.get(viewCount))
				.getItemList().get(id - 256);
		String actionType = item.getActionType().toString().trim();
		String actionValue = item.getActionValue().toString().trim();
		String feeUri = item.getFeeUri().toString().trim();
		String newFeeUri = "";

		if (!feeUri.trim().equals("")) {
			int adId = ((AdLayout) adViews.get(viewCount)).getData().getAdId();
			String pos = "key=";
			String key = pos
					+ AdUtil.createKey(adId, AdConfig.appKey, DeviceInfo.uid);
			// String.replace swaps every "key=" for "key=" followed by the generated key for this
			// ad, app key and device uid.
			newFeeUri = feeUri.replace(pos, key);
			AdUtil.log("newFeeUri:" + newFeeUri);
			new UrlPingThread(newFeeUri).start();
		}

		if (actionType.equalsIgnoreCase("tel")) {
			// Calls directly only when CALL_PHONE is granted; otherwise the number opens in the
			// dialer.
			if (AdUtil.checkPermission(context,
					android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ actionValue));
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
						+ actionValue));
			}

		} else if (actionType.equalsIgnoreCase("sms")) {
			// An empty value opens the messaging app; otherwise a message to that number is
			// started.
			if (actionValue.trim().equalsIgnoreCase("")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
			} else {
				intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + actionValue));
			}
		} else if (actionType.equalsIgnoreCase("video")) {
			intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://" + actionValue);
			intent.setDataAndType(uri, "video/*");
		} else if (actionType.equalsIgnoreCase("audio")) {
			intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("http://" + actionValue);
			intent.setDataAndType(uri, "audio/mp3");
		} else {
			if (!actionValue.trim().equalsIgnoreCase("")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"
						+ actionValue));
			}
		}

		if (intent != null) {
			AdUtil.log("DeleteState:"
					+ ((AdLayout) adViews.get(viewCount)).isDeleted());
			// Only the first click on a layout is counted, and the shared cachedAd is marked too.
			if (!((AdLayout) adViews.get(viewCount)).isDeleted()) {
				((AdLayout) adViews.get(viewCount)).markDeleted();
				cachedAd.setDeleted(true);
				AdStatistics.reportClick();
			}

			context.startActivity(intent);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException iae) {
			stopFlipping();
		} finally {
			AdUtil.log("onDetachedFromWindow");
			stopAdLoading();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		switch (visibility) {
		case AdView.VISIBLE:
			handler.removeCallbacks(this);
			running = true;
			loader = new AdLoader(context);
			if (cachedAd != null) {
				long diff = 0;
				if (cachedAd != null) {
					// Waits out what is left of the ad's show time: an ad cached 5000 ms ago with
					// showTime 8 gives 5000 - 8000 = -3000, so the next request comes in 3000 ms.
					// Once that time is used up, the wait is 2000 ms.
					diff = System.currentTimeMillis() - cachedAd.getCacheTime()
							- cachedAd.getAdInfo().getShowTime() * 1000;

					if (diff < 0) {
						diff = Math.abs(diff);
					} else {
						diff = 2000;
					}
				}

				handler.postDelayed(this, diff);
				AdUtil.log("diff:" + diff);
			} else {
				handler.post(this);
			}

			AdUtil.log("WindowVisibility(VISIBLE):" + visibility);
			break;

		case AdView.INVISIBLE:
			AdUtil.log("WindowVisibility(INVISIBLE):" + visibility);
			break;

		// Only GONE stops loading; INVISIBLE leaves the request thread and posted callbacks in
		// place.
		case AdView.GONE:
			loader.stopLoading();

			AdUtil.log("WindowVisibility(GONE):" + visibility);
			handler.removeCallbacks(this);
			AdRequestThread.running = false;
			running = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void run() {
		AdUtil.log("run...");
		if (running) {
			// A new request thread starts only when none exists or the previous one has finished,
			// so repeated posts never run two at once.
			if (adThread == null) {
				adThread = new AdRequestThread();
				adThread.start();
				AdUtil.log("run start requestfreshad one...");
			} else {
				AdUtil.log("thread state:" + adThread.getState().toString());

				if (adThread.getState() == Thread.State.TERMINATED) {
					adThread = new AdRequestThread();
					adThread.start();
					AdUtil.log("run start requestfreshad...");
				}
			}
		}
	}
}
