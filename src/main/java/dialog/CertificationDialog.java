/*
 * Shows a full-screen dimmed dialog with a styled message and a single button. Pressing the button
 * dismisses the dialog and passes the name, birth date and code back to the listener. The message
 * can be set before or after onCreate, because the setter updates the view once it exists and
 * onCreate applies any stored non-empty text.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

public class CertificationDialog extends DimDialog implements View.OnClickListener {
  private Spanned message;
  private String name;
  private String birthDate;
  private String code;
  private TextView messageView;
  private OnConfirmListener listener;



  @Override
  public int getResult() {
    // Always 0, since the outcome travels through the listener call instead.
    return 0;
  }

  public void setMessage(Spanned message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(this.message);
    }
  }

  public void setCertInfo(String name, String birthDate, String code) {
    this.name = name;
    this.birthDate = birthDate;
    this.code = code;
  }

  public void setListener(OnConfirmListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.DIALOG_CERTIFICATION_BTN:
        // The listener gets the values from the constructor or from the latest setCertInfo call,
        // and it runs after the dismiss request.
        dismiss();
        if (listener != null) {
          listener.onConfirm(name, birthDate, code);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_certification);
    messageView = findViewById(R.id.DIALOG_CERTIFICATION_CONTENT);
    findViewById(R.id.DIALOG_CERTIFICATION_BTN).setOnClickListener(this);
    if (!TextUtils.isEmpty(message))
      messageView.setText(message);

    // Outside taps are ignored, but the back key can still cancel, and that cancel never reaches
    // the listener.
    this.setCanceledOnTouchOutside(false);
    // The window fills the whole screen, and anything behind it is dimmed at 70%.
    WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
    lpWindow.dimAmount = 0.7f;
    lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
    lpWindow.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lpWindow);
  }

  public interface OnConfirmListener {
    void onConfirm(String name, String birthDate, String code);
  }

  public CertificationDialog(Context context, String name, String birthDate, String code) {
    super(context);
    this.name = name;
    this.birthDate = birthDate;
    this.code = code;
  }
}
