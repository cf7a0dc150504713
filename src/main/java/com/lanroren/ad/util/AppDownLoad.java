/*
 * Downloads a file on a worker thread and reports each stage to the UI through a Handler. The
 * constructor builds the request URL from the poster type, user id, device IMEI and dId, and
 * disables the given button. run opens the connection with retries and reads Content-Length. It
 * then streams the body into the file made by IoUtil.createApkFile, posting start, total, progress
 * and dismiss tasks as it goes. It ends by sending one Message whose what is one of the RESULT_
 * codes. cancel may be called from another thread and stops the copy before the next chunk is
 * written.
 */
package com.lanroren.ad.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanroren.ad.model.PosterInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppDownLoad implements Runnable {
	public static final int RESULT_NETERRO = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_SDCARDERRO = 2;
	public static final int RESULT_FILEERRO = 3;
	public static String serverUrl = "http://ad.adserver.example:7500";

	/**
	 * An empty array that serves only as the monitor guarding cancelled, which is shared between
	 * cancel and the copy loop.
	 */
	private byte[] lock = new byte[0];
	private boolean cancelled = false;
	private Activity activity;
	private Handler handler;
	private String downloadUrl;
	/**
	 * A single Message created once, with the progress bar as obj; each run sends it at most once,
	 * and a cancelled download sends none.
	 */
	private Message message;
	private PosterInfo posterInfo;
	ProgressBar progressBar;
	private String apkName;

	public AppDownLoad(Activity context, Handler handler,
			PosterInfo posterInfo, ProgressBar progressBar, String userId,
			String dId, String apkName,Button btn) {
		this.activity = context;
		this.handler = handler;
		this.posterInfo = posterInfo;
		this.progressBar = progressBar;
		userId = "&userid=" + userId;
		dId = "&dId=" + dId;
		this.apkName = apkName;
		btn.setEnabled(false);
		// Types 1 and 2 differ only in the final type parameter; any other type leaves downloadUrl
		// null.
		if (posterInfo.getType() == 1) {
			downloadUrl = serverUrl + "/AppManager/index.php/AppPoster/mgPdownLog/downMore?appid="
					+ posterInfo.getId()
					+ userId
					+ "&imei="
					+ Equipment.getImei(context) + dId + "&type=1";
		} else if (posterInfo.getType() == 2) {
			// 下载文件路径
			downloadUrl = serverUrl + "/AppManager/index.php/AppPoster/mgPdownLog/downMore?appid="
					+ posterInfo.getId()
					+ userId
					+ "&imei="
					+ Equipment.getImei(context) + dId + "&type=2";
		}
		Println.I(downloadUrl);
		message = new Message();
		message.obj = progressBar;
	}

	/**
	 * 取消下载
	 */
	public void cancel() {
		synchronized (lock) {
			cancelled = true;
		}
	}

	@Override
	public void run() {
		// 处理获取连接以及连接是否成功
		OutputStream mOutputStream = null;
		InputStream mInputStream;
		handler.post(new DownloadStartTask(this));
		Println.I("下载文件地址:" + downloadUrl);
		byte buffer[] = new byte[1024];
		HttpURLConnection mConnection = null;
		int conectionTry = 0;
		// 多次尝试连接(总共最多10次)
		while (mConnection == null && conectionTry < 10) {
			try {
				URL url = new URL(downloadUrl);
				mConnection = (HttpURLConnection) url.openConnection();

			} catch (MalformedURLException e) {
				Println.E("AppDownLoad MalformedURLException");
				e.printStackTrace();
			} catch (IOException e) {
				Println.E("AppDownLoad IOException");
				e.printStackTrace();
			}
			// The loop has no delay, so a URL that always fails to parse uses up all ten tries at
			// once.
			conectionTry++;
		}
		if(mConnection!=null){
			Println.I("mConnection 连接成功");
			// 处理获取连接的数据流
			try {
				mInputStream = mConnection.getInputStream();
				String contentLength = mConnection
						.getHeaderField("Content-Length");
				Integer mTotalSize = contentLength == null ? null : Integer
						.valueOf(Integer.parseInt(contentLength));
				// A response without a Content-Length header is reported as a network error,
				// because the progress tasks need a total.
				if (mTotalSize == null) {
					Println.E("mTotalSize null 获取的文件长度为null");
					mConnection.disconnect();
					message.what = RESULT_NETERRO;
					handler.sendMessage(message);
					return;
				}
				Println.I("mTotalSize(获取的文件长度):" + mTotalSize);

				handler.post(new DownloadTotalTask(this, mTotalSize));
			} catch (IOException e) {
				Println.E("mInputStream is null 获取输入流为null");
				e.printStackTrace();
				mConnection.disconnect();
				message.what = RESULT_NETERRO;
				handler.sendMessage(message);
				return;
			}
			if (mInputStream != null) {
				// 处理获取文件以及新建文件名称sd卡
				File mFile = null;
				mFile = IoUtil.createApkFile(apkName);
				if (mFile != null) {
					// 处理获取本地流的文件
					try {
						mOutputStream = new FileOutputStream(mFile);
					} catch (FileNotFoundException e) {
						Println.E("下载文件未发现");
						e.printStackTrace();
					}
					if (mOutputStream != null) {
						// 开始读写本地IO
						int readLength = 0;
						try {

							int readSize = 0;
							// read may return fewer than 1024 bytes; readSize accumulates them, so
							// a 3000-byte body read in full chunks posts progress 1024, 2048 and
							// 3000.
							while ((readLength = mInputStream.read(buffer)) != -1) {
								synchronized (lock) {
									// The flag is checked before each write, so a cancel stops the
									// copy without writing the chunk already read. The streams are
									// still closed afterwards.
									if (cancelled) {
										break;
									}
								}
								mOutputStream.write(buffer, 0, readLength);
								readSize += readLength;
								handler.post(new DownloadProgressTask(this,
										readSize));
							}

							if (mOutputStream != null) {
								mOutputStream.flush();
								mOutputStream.close();
							}
							if (mInputStream != null) {
								mInputStream.close();
							}
							mConnection.disconnect();
							// Posted with a 500 ms delay whether or not the download was
							// cancelled, so the progress UI is removed in both cases.
							handler.postDelayed(new DownloadDismissTask(this),
									500);
							synchronized (lock) {
								// A cancelled download reaches this point too, so the success
								// message and the file opening happen only when cancel was never
								// called.
								if (!cancelled) {
									message.what = RESULT_SUCCESS;
									handler.sendMessage(message);
									// Only type 1 downloads are opened once saved; type 2 files
									// are just stored.
									if (posterInfo.getType() == 1) {
										Println.I(Md5.getFileMD5String(mFile));
										IoUtil.openFile(activity, mFile);
									}
								}
							}
						} catch (IOException e) {
							Println.E("读写本地文件出现IO异常 IOException");
							e.printStackTrace();
							if (mInputStream != null) {
								try {
									mOutputStream.flush();
									mOutputStream.close();
									mInputStream.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								if (mConnection != null) {
									mConnection.disconnect();
								}
							}
							message.what = RESULT_FILEERRO;
							handler.sendMessage(message);
							return;
						}
					} else {
						Println.E("处理获取本地流的文件失败");
						if (mConnection != null) {
							mConnection.disconnect();
						}
						message.what = RESULT_FILEERRO;
						handler.sendMessage(message);
						return;
					}
				} else {
					Println.E("处理获取文件以及新建文件失败");
					if (mConnection != null) {
						mConnection.disconnect();
					}
					message.what = RESULT_FILEERRO;
					handler.sendMessage(message);
					return;
				}
			} else {
				Println.E("获取连接的数据流错误");
				if (mConnection != null) {
					mConnection.disconnect();
				}
				message.what = RESULT_NETERRO;
				handler.sendMessage(message);
				return;
			}
		}else{
			Println.E("mConnection连接为null");
			message.what = RESULT_NETERRO;
			handler.sendMessage(message);
		}
	}
}
