/*
 * Base for dialogs that share the DialogWithDim theme and expose an integer result through
 * getResult.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

import kr.ac.welvonix.attend.R;

public abstract class DimDialog extends Dialog {
  public DimDialog(Context context) {
    super(context, R.style.DialogWithDim);
  }

  public abstract int getResult();
}
