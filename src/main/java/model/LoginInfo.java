/*
 * Holds the login id and password in memory and writes them through PrefStore; nothing is stored
 * until save or saveCheckState is called.
 */
package model;

import android.content.Context;

import app.network.PrefStore;

/**
 * 아이디와 암호. The saved ones are loaded on creation and stored again after a login.
 */
public class LoginInfo {
	public String id;
	public String password;

	private final Context context;

	public LoginInfo(Context context) {
		// Keeps the application context, so a LoginInfo made from an activity does not hold on to
		// that activity.
		this.context = context.getApplicationContext();
		id = PrefStore.getUserId(context);
		password = PrefStore.getUserPwd(context);
	}

	public boolean isValid() {
		return id != null && id.length() > 0 && password != null && password.length() > 0;
	}

	public void save() {
		PrefStore.setUserId(context, id);
		PrefStore.setUserPwd(context, password);
	}

	/**
	 * After a login: the id is always kept (the widget and services use it), the password only
	 * when it is to be saved; the two check states are stored for the login screen.
	 */
	public void saveCheckState(boolean saveId, boolean savePassword) {
		PrefStore.setUserId(context, id);
		// When the password is not to be kept, an empty one is stored, and isValid rejects an
		// empty password.
		PrefStore.setUserPwd(context, savePassword ? password : "");
		PrefStore.setIdSaved(context, saveId);
		PrefStore.setPasswordSaved(context, savePassword);
	}
}
