/*
 * Shows a loading dialog that the user cannot cancel, with an optional message and a frame
 * animation taken from the image view's background. Only a call to dismiss in code closes it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

public class LoadingDialog extends Dialog {
  private String message;
  private TextView messageView;

  public void setMessage(String message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(message);
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_loading);
    setCancelable(false);
    messageView = findViewById(R.id.LOADING_TITLE);
    if (!TextUtils.isEmpty(message)) {
      messageView.setText(message);
    }

    View loadingView = findViewById(R.id.LOADING_IMG);
    // The view's background must be an AnimationDrawable, or this cast throws.
    AnimationDrawable anim = (AnimationDrawable)loadingView.getBackground();
    // The start is posted to the view's message queue so that it runs after the window is
    // attached, because an AnimationDrawable started during onCreate may not animate.
    loadingView.post(new Runnable() {
      public void run() {
        anim.start();
      }
    });
    setCanceledOnTouchOutside(false);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  public LoadingDialog(Context context) {
    super(context, R.style.Dialog);
  }
}
