/*
 * Runs on two threads. The constructor starts run on a new thread to fetch the list, and the
 * result crosses to the main looper through handler. There show builds the dialog, and
 * handleMessage also takes the download's result codes. show sets poster, progressBar and
 * downloadButton, and onClick and handleMessage read them, so they only hold after a poster was
 * shown.
 */
package com.lanroren.ad.poster;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanroren.ad.model.PosterInfo;
import com.lanroren.ad.util.AppDownLoad;
import com.lanroren.ad.util.Equipment;
import com.lanroren.ad.util.Println;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the poster list (GET AppDownLoad.serverUrl + LIST_PATH, a JSON array of
 * {"id", "type", "name", "apk"}) and, when asked, shows the first poster in a dialog with a
 * download button; the download (AppDownLoad) reports back through this handler.
 */
public class AppPosterManager implements Runnable, Handler.Callback,
		View.OnClickListener {
	private static final String LIST_PATH = "/AppManager/index.php/AppPoster/posterList";
	private static final int MSG_SHOW_POSTER = 100;

	private Activity activity;
	private boolean showPoster;
	private Handler handler;
	private PosterInfo poster;
	private ProgressBar progressBar;
	private Button downloadButton;

	public AppPosterManager(Activity activity, boolean showPoster) {
		this.activity = activity;
		this.showPoster = showPoster;
		// Bound to the main looper, so show and the toasts run on the UI thread whichever thread
		// posts.
		handler = new Handler(Looper.getMainLooper(), this);
		// Starts at once; the constructor returns before the list arrives.
		new Thread(this).start();
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(AppDownLoad.serverUrl
					+ LIST_PATH + "?imei=" + Equipment.getImei(activity))
					.openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			// Reads to end of stream; read returns -1 only there.
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			JSONArray posters = new JSONArray(body.toString("UTF-8"));
			Println.I("posters: " + posters.length());
			// Only the first entry is used. An empty array, or showPoster false, shows nothing.
			if (showPoster && posters.length() > 0) {
				JSONObject first = posters.getJSONObject(0);
				PosterInfo info = new PosterInfo(first.getInt("id"),
						first.getInt("type"), first.getString("name"),
						first.getString("apk"));
				handler.obtainMessage(MSG_SHOW_POSTER, info).sendToTarget();
			}
		} catch (IOException e) {
			// Network and parse failures are only logged, and no dialog appears.
			Println.E("poster list: " + e);
		} catch (JSONException e) {
			Println.E("poster list: " + e);
		} finally {
			// Runs on every path, success or failure.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void show(PosterInfo info) {
		// The activity may have finished while the request ran; no dialog is shown on it then.
		if (activity.isFinishing()) {
			return;
		}
		poster = info;
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(20, 20, 20, 20);
		TextView name = new TextView(activity);
		name.setText(info.getName());
		layout.addView(name);
		progressBar = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleHorizontal);
		// Hidden at first; handleMessage hides it again after a failure.
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		downloadButton = new Button(activity);
		downloadButton.setText("下载");
		downloadButton.setOnClickListener(this);
		layout.addView(downloadButton);

		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each click starts a new download thread. AppDownLoad gets handler, and its result codes
		// come back to handleMessage.
		new Thread(new AppDownLoad(activity, handler, poster, progressBar,
				Equipment.getImei(activity), activity.getPackageName(),
				poster.getApkName(), downloadButton)).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SHOW_POSTER:
			show((PosterInfo) msg.obj);
			return true;
		case AppDownLoad.RESULT_SUCCESS:
			// Success returns before the reset below. The three failure codes hide the bar and
			// re-enable the button.
			toast("下载完成");
			return true;
		case AppDownLoad.RESULT_NETERRO:
			toast("网络连接失败，请稍后再试");
			break;
		case AppDownLoad.RESULT_SDCARDERRO:
			toast("SD卡不可用");
			break;
		case AppDownLoad.RESULT_FILEERRO:
			toast("文件保存失败");
			break;
		default:
			// Other codes are left unhandled, so the Handler falls back to its own handling.
			return false;
		}
		progressBar.setVisibility(View.GONE);
		downloadButton.setEnabled(true);
		return true;
	}

	private void toast(String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
