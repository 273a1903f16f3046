/*
 * Shows a pushed message as a pop-up dialog, hosted by an activity that has no layout of its own.
 * startAlert puts the text in the "contentText" extra, which onCreate reads back. Closing the
 * dialog finishes the activity, and destroying the activity dismisses the dialog.
 */
package kr.ac.welvonix.attend.push;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import kr.ac.welvonix.attend.R;
import kr.ac.welvonix.attend.SLog;

import dialog.ListDialog;

public class AlertDialogActivity extends Activity {

	private ListDialog dialog;
    private Activity activity = this;

	/**
	 * The services in this package call this with their own context, not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is needed for the start to succeed.
	 */
	public static void startAlert(Context context, String message){
		Intent intent = new Intent(context, AlertDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("contentText", message);
	    context.startActivity(intent);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SLog.trace("AlertDialogActivity", ">>");

        // Window features must be requested before any content is attached, so this runs straight
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String message = getIntent().getStringExtra("contentText");

        SLog.trace("AlertDialogActivity", " ++ message="+message);

        dialog = new ListDialog(this);
        dialog.setTitle(getString(R.string.alert));
        dialog.setContent(message);
        dialog.setShowClose(false);

        // Without this finish, the empty host activity would stay on screen after the user closes
        // the pop-up.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(activity != null) {
                    activity.finish();
                }
            }
        });

        dialog.show();

        SLog.trace("AlertDialogActivity", "<<");
    }

    @Override
    protected void onDestroy() {

        SLog.trace("AlertDialogActivity", ">>");

        if(dialog != null){

            dialog.dismiss();
        }

        super.onDestroy();

        SLog.trace("AlertDialogActivity", "<<");
    }

}
