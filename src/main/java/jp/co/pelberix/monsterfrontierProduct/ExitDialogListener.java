/*
 * A dialog button listener that closes the owning activity by calling finish, whichever button it
 * is attached to.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
  final MonfroActivity activity;

  ExitDialogListener(MonfroActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The which argument is not checked, so any button wired to this listener closes the activity.
    this.activity.finish();
  }
}
