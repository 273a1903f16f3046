package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import app.attend.util.CommonUtils;
import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.protocol.vo.ReqMsgHeader;
import kr.ac.welvonix.attend.service.HttpBaseConnectionTask;

/**
 * Base of the API client: the server address (R.string.server_url, a transaction code is appended),
 * the request header, the password encoding and the running tasks.
 */
public abstract class BaseNetworkManager {

	/** 웹 페이지 주소 (R.string.web_base_url), set by the first manager built. */
	public static String baseUrl;

	public static final String OPPOSITION_MA_URL = "opposition/ma.do";
	public static final String OPPOSITION_PRO_URL = "opposition/pro.do";
	public static final String OPPOSITION_STU_URL = "opposition/stu.do";
	public static final String DEVICE_URL = "device/list.do";
	public static final String NOTIFICATION_URL = "notification/list.do";
	public static final String GUIDE_URL = "guide/guide.do";
	public static final String TIMETABLE_URL = "timetable/list.do";
	public static final String LECTURE_BOARD_URL = "lecture/board.do";
	/** Pages under this path are passed over when the web view goes back. */
	public static final String SKIP_PATH = "/skip/";

	protected Context context;
	protected String serverUrl;
	/** Handed to every task; the tasks do not use them. */
	protected String[] connectionContext;
	protected String[] connectionConfig;

	/** Started tasks; finished ones are dropped when the next one starts. */
	protected final ArrayList<HttpBaseConnectionTask> tasks = new ArrayList<>();

	public BaseNetworkManager(Context context) {
		this.context = context.getApplicationContext();
		this.serverUrl = context.getString(R.string.server_url);
		baseUrl = context.getString(R.string.web_base_url);
	}

	protected ReqMsgHeader createHeader(String trId, String trVer) {
		ReqMsgHeader header = new ReqMsgHeader();
		header.trId = trId;
		header.trVer = trVer;
		header.deviceType = "A";
		header.deviceVer = Build.VERSION.RELEASE;
		header.appVer = CommonUtils.getAppVersionName(context);
		header.deviceMac = CommonUtils.getWifiMacAddress(context);
		header.deviceUuid = CommonUtils.getDeviceUuid(context);
		header.ssoToken = "";
		header.loginId = PrefStore.getUserId(context);
		header.deviceLocale = CommonUtils.getLanguageCode(context);
		header.authType = PrefStore.getAuthType(context);
		header.deviceModel = Build.MODEL;
		return header;
	}

	/**
	 * Lower-case hex SHA-256 of the UTF-8 password; an empty password stays empty.
	 */
	protected String encodePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void executeTask(HttpBaseConnectionTask task, String url) {
		synchronized (tasks) {
			Iterator<HttpBaseConnectionTask> it = tasks.iterator();
			while (it.hasNext()) {
				if (it.next().isFinished()) {
					it.remove();
				}
			}
			tasks.add(task);
		}
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {url});
	}

	/**
	 * Cancels every task still running.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		synchronized (tasks) {
			for (HttpBaseConnectionTask task : tasks) {
				if (!task.isFinished()) {
					task.cancel(mayInterruptIfRunning);
				}
			}
			tasks.clear();
		}
	}
}
