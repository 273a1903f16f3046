package kr.ac.welvonix.attend;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.network.BleScanner;
import app.network.FileStorage;
import app.network.NetworkManager;
import app.network.PrefStore;
import kr.ac.welvonix.attend.protocol.vo.response.ResInitStatus;
import kr.ac.welvonix.attend.ui.activity.LoginActivity;
import network.BeaconRequester;

/**
 * The application: shared managers, the dialog on screen, the foreground state and the return to
 * the login screen when the session is lost.
 */
public class SCampusApplication extends Application {

	/** false shows the test login button on the login screen. */
	public static boolean RELEASE_MODE = true;

	private static final String NOTIFICATION_CHANNEL_ID = "push";

	private NetworkManager networkManager;
	private FileStorage fileStorage;
	private BleScanner bleScanner;
	private BeaconRequester beaconRequester;
	private ImageLoader imageLoader;
	private final AppData appData = new AppData();
	private ArrayList<ResInitStatus.QuickLink> quickLinks = new ArrayList<>();
	private Dialog currentDialog;
	private boolean inBackground;

	/** 화면 간에 넘기는 현재 항목 */
	public static class AppData {
		private Object current;

		public void setCurrent(Object current) {
			this.current = current;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		networkManager = new NetworkManager(this);
		fileStorage = new FileStorage(this);
		bleScanner = new BleScanner(this);
		beaconRequester = new BeaconRequester(bleScanner);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public NetworkManager getNetworkManager() {
		return networkManager;
	}

	public FileStorage getFileStorage() {
		return fileStorage;
	}

	public BleScanner getBleScanner() {
		return bleScanner;
	}

	public BeaconRequester getBeaconRequester() {
		return beaconRequester;
	}

	/** Volley image loader for NetworkImageView, with a memory cache of 1/8 of the heap. */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public AppData getAppData() {
		return appData;
	}

	public List<ResInitStatus.QuickLink> getQuickLinks() {
		return quickLinks;
	}

	public void setQuickLinkList(ArrayList<ResInitStatus.QuickLink> list) {
		quickLinks = list != null ? list : new ArrayList<ResInitStatus.QuickLink>();
	}

	public String getNotificationChannelId() {
		return NOTIFICATION_CHANNEL_ID;
	}

	/**
	 * One dialog at a time: the one shown before is dismissed.
	 */
	public void showDialog(Dialog dialog) {
		dismissDialog();
		currentDialog = dialog;
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// the window of a finished activity
			SLog.e("SCampusApplication", "showDialog", e);
			currentDialog = null;
		}
	}

	private void dismissDialog() {
		if (currentDialog != null && currentDialog.isShowing()) {
			try {
				currentDialog.dismiss();
			} catch (RuntimeException e) {
				SLog.e("SCampusApplication", "dismissDialog", e);
			}
		}
		currentDialog = null;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	/** Before the intro hands over: its dialog and the current item are dropped. */
	public void reset() {
		dismissDialog();
		appData.setCurrent(null);
	}

	/**
	 * 세션 만료: clears the stored session, closes the open screens (action.logout) and opens the
	 * login screen.
	 */
	public void onSessionExpired() {
		PrefStore.setAuthType(this, "");
		PrefStore.setSessionId(this, "");
		PrefStore.setSessionKey(this, "");
		PrefStore.setLoginToken(this, "");
		PrefStore.setLoginInfo(this, "");

		Intent intent = new Intent("action.logout");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
