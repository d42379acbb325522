/*
 * Runs APK downloads as a started service, one per id, on a shared pool of worker threads, and
 * shows a status-bar notification with the percent done. onStartCommand either registers a new
 * download or, when the intent carries notifyid, posts a cancel. downFile streams the HTTP body to
 * a file and posts DOWN_UPDATE, DOWN_COMPLETE or DOWN_FAILED to DownloadHandler. The handler runs
 * on the looper of the thread that called onStartCommand and keeps the notification and start-id
 * maps. On completion it launches the package installer and calls stopSelf with that download's
 * start id.
 */
package com.midenix.theme.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.midenix.theme.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.jalnera.windows8theme.lite.R;

public class ApkDownService extends Service{
	
	/**
	 * Message codes for DownloadHandler's what field; each message carries the download's
	 * notification id in arg1.
	 */
	private final static int DOWN_ERROR = 0;
	private final static int DOWN_COMPLETE = 2;
	private final static int DOWN_UPDATE = 3;
	private final static int DOWN_FAILED = 4;
	private final static int CANCEL_DOWNLOAD = 5;
	
	/**
	 * Replaced on every onStartCommand. Workers read the field when they post, so they use
	 * whichever handler is current, and all of these handlers are bound to the service's main
	 * looper.
	 */
	private DownloadHandler mHandler;
	
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	// The download threads read and write the progress too.
	private Map<Integer, Integer> mApkDownMap = new ConcurrentHashMap<Integer, Integer>(); 

	/**
	 * Notification per id. DOWN_UPDATE reuses it, changing only the percent text before posting it
	 * again.
	 */
	private HashMap<Integer, Notification> mNotificationMap = new HashMap<Integer, Notification>();

	/**
	 * Start id per download, passed to stopSelf. If an id is missing here, the handler drops
	 * UPDATE, COMPLETE, FAILED and CANCEL messages for it.
	 */
	private HashMap<Integer, Integer> mStartIdMap = new HashMap<Integer, Integer>(); 
	
	private boolean isCancelUpdate = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Static, so all service instances share it; at most five downloads run at once, and further
	 * ones wait in its queue.
	 */
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		mHandler = new DownloadHandler(Looper.myLooper(),this);
		// A null intent arrives when the system restarts the service without a pending start, and
		// then there is nothing to download.
		if(intent == null){
			return START_STICKY_COMPATIBILITY;
		}else{
			// The deleteIntent built below carries notifyid, so dismissing a download notification
			// arrives here and becomes a CANCEL_DOWNLOAD message for that id.
			if(intent.getIntExtra("notifyid", 0) != 0){
				Message m = mHandler.obtainMessage(CANCEL_DOWNLOAD, getString(R.string.solo_store_apk_down_cancel));
				m.arg1 = intent.getIntExtra("notifyid", 0);
				mHandler.sendMessage(m);
				return START_STICKY_COMPATIBILITY;
			}
			// Callers pass id, as downloadApkWithUrl does. Without it a random int is used, and
			// that int also names the file and the notification.
			int notifyid = intent.getIntExtra("id", new Random().nextInt());
			// A second request for an id still in progress only shows a toast, and the first
			// download keeps going.
			if(mApkDownMap.containsKey(notifyid)){
				Toast.makeText(this, R.string.solo_store_apk_already_downloading, Toast.LENGTH_SHORT).show();
			}else{
				mNotification = new Notification();
				// 设置下载过程中，状态栏的图标
				mNotification.icon = android.R.drawable.stat_sys_download;
				// 设置下载过程中，状态栏的标题
				mNotification.tickerText = getString(R.string.solo_store_apk_begin_download,intent.getStringExtra("name"));
				// 设置通知时间
				mNotification.when=System.currentTimeMillis();
				//设置默认闪光灯
	            mNotification.defaults=Notification.DEFAULT_LIGHTS;

				// Using notifyid as the request code keeps each download's PendingIntent distinct;
				// PendingIntents that differ only in extras would otherwise be shared.
				mNotification.deleteIntent = PendingIntent.getService(this, notifyid, new Intent(this, getClass()).putExtra("notifyid", notifyid), 0);
						
				
				mNotification.contentIntent = PendingIntent.getActivity(this, notifyid, new Intent(this, MainActivity.class), 0);
				mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, intent.getStringExtra("name"));
				mNotification.extras.putCharSequence(Notification.EXTRA_TEXT, "0%");
				
				// All three maps must be filled before downFile, because the worker reads
				// mApkDownMap at once and the handler checks mStartIdMap.
				mApkDownMap.put(notifyid, 0);
				mStartIdMap.put(notifyid, startId);
				mNotificationMap.put(notifyid, mNotification);
				// 把Notification传递给NotificationManager
				mNotificationManager.notify(notifyid, mNotification);
				// 开启一个新的线程下载
				downFile(intent.getStringExtra("url"), notifyid,intent.getStringExtra("name"));
				
				// A newly started download returns Service's default start mode; the other paths
				// return START_STICKY_COMPATIBILITY.
				return super.onStartCommand(intent, flags, startId);
			}
			return START_STICKY_COMPATIBILITY;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 接收消息
	 */
	class DownloadHandler extends Handler {

		private Context context;
		
		public DownloadHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case DOWN_UPDATE:
					// EXTRA_TEXT becomes the percent from msg.obj, so 35 becomes 35%, and the same
					// notification is posted again under its id.
					if(mStartIdMap.containsKey(msg.arg1)){
						Notification notification = mNotificationMap.get(msg.arg1);
						notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg.obj + "%");
						mNotificationManager.notify(msg.arg1, notification);
					}
					break;
				case DOWN_COMPLETE:
					if(mStartIdMap.containsKey(msg.arg1)){
						mApkDownMap.remove(msg.arg1);
						mNotificationManager.cancel(msg.arg1);
						// FLAG_ACTIVITY_NEW_TASK is needed because the installer is started from
						// the service context, not from an activity.
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
						context.startActivity(install);
						// stopSelf with a start id stops the service only if that id is its latest
						// start, so later downloads keep it alive; the entry is read before it is
						// removed.
						stopSelf(mStartIdMap.get(msg.arg1));
						mStartIdMap.remove(msg.arg1);
					}
					break;
				case DOWN_ERROR:// 下载失败
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					mApkDownMap.remove(msg.arg1);
					mStartIdMap.remove(msg.arg1);
					break;
				case DOWN_FAILED:
					// Failure and cancel clean up the same way: clear progress, drop the
					// notification, stop for this start id, then show msg.obj as a toast.
					if(mStartIdMap.containsKey(msg.arg1)){
						try{
							mApkDownMap.remove(msg.arg1);
							mNotificationManager.cancel(msg.arg1);
							stopSelf(mStartIdMap.get(msg.arg1));
							mStartIdMap.remove(msg.arg1);
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}catch(NullPointerException e){}
					}
					break;
				case CANCEL_DOWNLOAD:
					if(mStartIdMap.containsKey(msg.arg1)){
						try{
							mApkDownMap.remove(msg.arg1);
							mNotificationManager.cancel(msg.arg1);
							stopSelf(mStartIdMap.get(msg.arg1));
							mStartIdMap.remove(msg.arg1);
							Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}catch(NullPointerException e){}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 下载的方法
	 * 在线程池中把apk下载到SD卡的下载目录，
	 * 并通过mHandler发送进度、完成或失败的消息
	 *
	 * @param url
	 * @param notifyid 
	 * @param name
	 */
	private void downFile(final String url, final int notifyid, final String name) {
		mExecutorService.execute(new Runnable() {
			public void run() {
				File tmpFile = null;
				try {
					DefaultHttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					// Any status other than 200 is turned into a ClientProtocolException, which
					// takes the failure path below.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new ClientProtocolException(response.getStatusLine().toString());
					}
					HttpEntity entity = response.getEntity();
					// length取得文件大小
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					
					FileOutputStream fos;
					if (is != null) {
						File rootFile = new File(CommonUtils.PATH_SDCARD_DOWNLOAD);
						if (!rootFile.exists() && !rootFile.isDirectory()){
							rootFile.mkdirs();
						}
						// Spaces are stripped and the id appended: a name of My Theme with id 42
						// gives MyTheme_42.apk in the download directory.
						String apkName = CommonUtils.PATH_SDCARD_DOWNLOAD + "/" + name.replaceAll(" ", "") + "_" + notifyid + ".apk";
						File apkFile = new File(apkName);
						File apkParent = apkFile.getCanonicalFile().getParentFile();
						// Comparing canonical paths rejects names whose separators or dot segments
						// would place the file anywhere but directly in the download directory;
						// the IOException then reports a failed download.
						if (apkParent == null || !apkParent.equals(rootFile.getCanonicalFile())) {
							throw new IOException("Invalid apk file name: " + name);
						}
						tmpFile = apkFile;
						// A leftover file with the same name and id is replaced.
						if (tmpFile.exists()) {
							tmpFile.delete();
						}
						tmpFile.createNewFile();
						
						BufferedInputStream bis = new BufferedInputStream(is);

						fos = new FileOutputStream(tmpFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);

						// 已读取的总字节数
						long count = 0;
						byte[] buf = new byte[1024];
						int ch = -1;
						// 每增加5%发送一次进度消息
						while ((ch = bis.read(buf)) != -1) {
							if(isCancelUpdate){
								break;
							}
							bos.write(buf, 0, ch);
							count += ch;

							// Percent of the Content-Length received so far: 150,000 of 1,000,000
							// bytes gives 15.
							int updateProgress = (int) (((double) count / (double) length) * 100);
							// After a cancel the id is gone from the map, so this lookup throws.
							// The generic catch below then deletes the partial file, and the
							// handler ignores the DOWN_FAILED it posts.
							if(updateProgress - mApkDownMap.get(notifyid) >= 5){
								mApkDownMap.put(notifyid, updateProgress);
							
								Message message = mHandler.obtainMessage(DOWN_UPDATE, updateProgress);
								Bundle bundle = new Bundle();
								bundle.putString("name", name);
								message.setData(bundle);
								message.arg1 = notifyid;
								mHandler.sendMessage(message);
							}
							
						}
						// The streams are closed before DOWN_COMPLETE is posted, so every byte is
						// in the file before the installer opens it.
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					if (!isCancelUpdate) {
						// msg.obj carries the File itself, and the handler builds the install URI
						// from it.
						Message message = mHandler.obtainMessage(DOWN_COMPLETE, tmpFile);
						message.arg1 = notifyid;
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}else{
						tmpFile.delete();
					}

				} catch (ClientProtocolException e) {
					// Each failure branch deletes the partial file and posts DOWN_FAILED with a
					// message built from the name; the handler shows it and frees the id.
					if(tmpFile != null && tmpFile.exists()){
						tmpFile.delete();
					}

					Message message = mHandler.obtainMessage(DOWN_FAILED, getString(R.string.solo_store_apk_down_failed,name));
					message.arg1 = notifyid;
					mHandler.sendMessage(message);
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
		
					if(tmpFile != null && tmpFile.exists()){
						tmpFile.delete();
					}

					Message message = mHandler.obtainMessage(DOWN_FAILED, getString(R.string.solo_store_apk_down_failed,name));
					message.arg1 = notifyid;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					
					if(tmpFile != null && tmpFile.exists()){
						tmpFile.delete();
					}

					Message message = mHandler.obtainMessage(DOWN_FAILED, getString(R.string.solo_store_apk_down_failed,name));
					message.arg1 = notifyid;
					mHandler.sendMessage(message);
				}
			}
		});
	}

}
