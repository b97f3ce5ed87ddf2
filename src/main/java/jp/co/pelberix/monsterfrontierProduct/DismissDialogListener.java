/*
 * A dialog button listener with an empty onClick, so pressing its button triggers no code here.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final MonfroActivity activity;

  DismissDialogListener(MonfroActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
