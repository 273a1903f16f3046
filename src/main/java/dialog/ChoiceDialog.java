/*
 * Shows a titled group of radio buttons built from strings passed to addItem, with a confirm
 * button and an optional close button. Items and the checked item must be set before show, because
 * onCreate builds the buttons once from the current list. Confirm dismisses the dialog and reports
 * the checked button's position in the group. The close button and a back-key cancel both report
 * onClose.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import kr.ac.welvonix.attend.R;

public class ChoiceDialog extends DimDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
  private String title;
  private String confirmText;
  private String checkedItem;
  private String closeText;
  private TextView titleView;
  private RadioGroup radioGroup;
  private Button confirmButton;
  private Button closeButton;
  private boolean showClose = true;
  private ChoiceListener listener;
  private int result = 0;
  /**
   * Raw list of String items in display order, and duplicate entries give duplicate buttons.
   */
  private ArrayList items = new ArrayList();

  public ChoiceDialog(Context context) {
    super(context);
  }

  @Override
  public int getResult() {
    return result;
  }

  public void addItem(String item) {
    items.add(item);
  }

  /**
   * Clears the group and then adds one styled button per item in list order, checking each one
   * whose text matches checkedItem while ignoring case.
   */
  public void buildRadioButtons() {
    radioGroup.removeAllViewsInLayout();
    Iterator iterator = items.iterator();

    while (true) {
      String item;
      RadioButton button;
      do {
        if (!iterator.hasNext()) {
          return;
        }

        item = (String)iterator.next();
        button = new RadioButton(getContext());
        // A unique generated id lets the group track the checked child through
        // getCheckedRadioButtonId.
        button.setId(View.generateViewId());
        button.setText(item);
        button.setTextColor(Color.BLACK);
        button.setButtonDrawable(R.drawable.selector_btn_radio);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops the text from being scaled
        // a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.dp13_33));
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.dp10), 0, 0, 0);
        if (item.equalsIgnoreCase(checkedItem)) {
          button.setChecked(true);
        }

        radioGroup.addView(button);
      } while(radioGroup.getChildCount() <= 0);

      // Right after addView the child count is at least one, so the inner loop ends once per item
      // and every button, the first one included, gets the top margin.
      LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)button.getLayoutParams();
      param.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp8);
    }
  }

  public void setListener(ChoiceListener listener) {
    this.listener = listener;
  }

  public void setCheckedItem(String checkedItem) {
    this.checkedItem = checkedItem;
  }

  public void setTitle(String title) {
    this.title = title;
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      listener.onClose();
    }
  }

  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.DIALOG_CERTIFICATION_CLOSE) {
      dismiss();
      if (listener != null) {
        listener.onClose();
      }
    } else if (id == R.id.DIALOG_CERTIFICATION_CONFIRM) {
      dismiss();
      if (listener != null) {
        // With nothing checked the id is -1, findViewById returns null and indexOfChild gives -1,
        // so onSelected(-1) means no choice was made. With items A, B and C and B checked, the
        // index is 1.
        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        int selectedIdx = radioGroup.indexOfChild(radioButton);
        listener.onSelected(selectedIdx);
      }
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_change_authority);
    titleView = findViewById(R.id.DIALOG_TITLE);
    radioGroup = findViewById(R.id.DIALOG_CONTAINER);
    confirmButton = findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM);
    closeButton = findViewById(R.id.DIALOG_CERTIFICATION_CLOSE);
    confirmButton.setOnClickListener(this);
    closeButton.setOnClickListener(this);
    if (!TextUtils.isEmpty(title)) {
      titleView.setText(title);
    }

    if (!TextUtils.isEmpty(confirmText)) {
      confirmButton.setText(confirmText);
    }

    if (!TextUtils.isEmpty(closeText)) {
      closeButton.setText(closeText);
    }

    closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
    setCanceledOnTouchOutside(false);
    // Registering this dialog as its own cancel listener routes a back-key cancel to onClose.
    setOnCancelListener(this);
    WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
    lpWindow.dimAmount = 0.7f;
    getWindow().setAttributes(lpWindow);
    buildRadioButtons();
  }

  public interface ChoiceListener {
    void onSelected(int index);
    void onClose();
  }
}
