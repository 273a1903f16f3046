package app.attend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dialog.ListDialog;
import kr.ac.welvonix.attend.R;

public class QuickLinkAdapter extends ArrayAdapter {
	private Activity activity;
	private ListDialog dialog;
	public AdapterView.OnItemClickListener itemClickListener;

	public QuickLinkAdapter(Activity activity, ListDialog dialog, List items) {
		super(activity, R.layout.list_item_quick_link, items);
		this.activity = activity;
		this.dialog = dialog;
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				QuickLinkItem item = (QuickLinkItem) ((QuickLinkAdapter) parent.getAdapter()).getItem(position);
				if (hasLauncherPackage(item.packageName)) {
					Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(item.packageName);
					// NEW_TASK starts the launched app in its own task rather than in the
					// caller's.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					QuickLinkAdapter.this.activity.startActivity(intent);
				} else {
					String url = "market://details?id=" + item.packageName;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					QuickLinkAdapter.this.activity.startActivity(intent);
				}

				if (QuickLinkAdapter.this.dialog != null)
					QuickLinkAdapter.this.dialog.dismiss();
			}
		};
	}

	/**
	 * Matching is by the whole name against packages that have a launcher activity. An empty name
	 * is never installed.
	 */
	private boolean hasLauncherPackage(String packageName) {
		if (TextUtils.isEmpty(packageName))
			return false;
		final PackageManager pm = getContext().getPackageManager();
		// Only activities declaring MAIN with the LAUNCHER category are listed. An installed
		// package without a launcher entry therefore counts as absent, and the click sends the
		// user to the market link instead.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		// Any exception while walking the list is swallowed, and the package is reported as not
		// installed.
		try {
			for (int i = 0; i < resolveInfos.size(); i++) {
				String installPackage = resolveInfos.get(i).activityInfo.packageName;
				if (installPackage.equals(packageName)) {
					return true;
				}
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_quick_link, null);
		}

		QuickLinkItem item = (QuickLinkItem) getItem(position);
		ImageView iconView = convertView.findViewById(R.id.QUICK_LINK_ICON);
		// A non-positive iconRes leaves the image view as it was, so a reused row keeps whatever
		// icon it showed before.
		if (item.iconRes > 0)
			iconView.setImageResource(item.iconRes);
		TextView labelView = convertView.findViewById(R.id.QUICK_LINK_TEXT);
		labelView.setText(item.label);

		return convertView;
	}

	public static class QuickLinkItem {
		public int iconRes;
		public String label;
		public String packageName;
	}
}
