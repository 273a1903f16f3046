/*
 * Shows a dimmed dialog with a title and text content, plus confirm and optional close buttons.
 * When an adapter is set, a list without dividers replaces the scrolling text. Most setters store
 * the value and also update the view once onCreate has found it, so they work before or after
 * show. setAdapter and setOnItemClickListener only take effect if they are called before onCreate.
 * A lazily created Bundle goes back to the listener on confirm, on close and on cancel.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.attend.adapter.QuickLinkAdapter;

import kr.ac.welvonix.attend.R;

public class ListDialog extends DimDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
  private String title;
  private String content;
  private QuickLinkAdapter adapter;
  private String confirmText;
  private String closeText;
  /**
   * A value of -1 leaves the content view's gravity as the layout sets it.
   */
  private int gravity = -1;
  private TextView titleView;
  private TextView contentView;
  private Button confirmButton;
  private Button closeButton;
  private boolean showClose = true;
  private ListDialogListener listener;
  private ListView listView;
  private AdapterView.OnItemClickListener itemClickListener;
  private int result = 0;
  private Bundle data;

  public ListDialog(Context context) {
    super(context);
  }

  @Override
  public int getResult() {
    return result;
  }

  public void setShowClose(boolean showClose) {
    this.showClose = showClose;
    if (closeButton != null) {
      closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Creates the Bundle on first call so callers can store values to read back in the listener. If
   * getData is never called, the listener receives null.
   */
  public Bundle getData() {
    if (data == null) {
      data = new Bundle();
    }

    return data;
  }

  public void setAdapter(QuickLinkAdapter adapter) {
    this.adapter = adapter;
  }

  public void setCloseText(String closeText) {
    this.closeText = closeText;
    if (closeButton != null) {
      closeButton.setText(closeText);
    }

  }

  public void setConfirmText(String confirmText) {
    this.confirmText = confirmText;
    if (confirmButton != null) {
      confirmButton.setText(confirmText);
    }

  }

  public void setContent(String content) {
    this.content = content;
    if (contentView != null) {
      contentView.setText(content);
    }

  }

  public void setListener(ListDialogListener listener) {
    this.listener = listener;
  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  /**
   * Overlay windows need the overlay permission granted to the app. From API 26 apps may only use
   * TYPE_APPLICATION_OVERLAY.
   */
  public void useSystemOverlay() {
    getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
  }

  public void setTitle(String title) {
    this.title = title;
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      // A back-key cancel is reported the same way as the close button, with the same Bundle.
      listener.onClose(data);
    }
  }

  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.DIALOG_CERTIFICATION_CLOSE) {
      // Dismisses first and then notifies, on both the close path and the confirm path.
      dismiss();
      if (listener != null) {
        listener.onClose(data);
      }
    } else if (id == R.id.DIALOG_CERTIFICATION_CONFIRM) {
      dismiss();
      if (listener != null) {
        listener.onConfirm(data);
      }
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_simple);
    titleView = findViewById(R.id.DIALOG_TITLE);
    contentView = findViewById(R.id.DIALOG_CONTENT);
    listView = findViewById(R.id.DIALOG_LIST);
    confirmButton = findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM);
    closeButton = findViewById(R.id.DIALOG_CERTIFICATION_CLOSE);
    confirmButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }

    if (!TextUtils.isEmpty(content)) {
      contentView.setText(content);
    }

    if (gravity != -1) {
      contentView.setGravity(gravity);
    }

    if (adapter != null) {
      // Hides the scrolling text container so the list takes its place. Setting the divider to
      // null with zero height removes the separators between rows.
      findViewById(R.id.DIALOG_SCROLL).setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      listView.setDividerHeight(0);
      listView.setDivider(null);
      listView.setAdapter(adapter);
      if (itemClickListener != null) {
        listView.setOnItemClickListener(itemClickListener);
      }
    }

    if (!TextUtils.isEmpty(confirmText)) {
      confirmButton.setText(confirmText);
    }

    if (!TextUtils.isEmpty(closeText)) {
      closeButton.setText(closeText);
    }

    // Applies showClose here as well, because setShowClose may have run before the button existed.
    closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    // Outside taps are ignored, and the back key still cancels through onCancel.
    this.setCanceledOnTouchOutside(false);
    this.setOnCancelListener(this);
    WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
    lpWindow.dimAmount = 0.7f;
    getWindow().setAttributes(lpWindow);
  }

  public interface ListDialogListener {
    void onConfirm(Bundle data);
    void onClose(Bundle data);
  }
}
