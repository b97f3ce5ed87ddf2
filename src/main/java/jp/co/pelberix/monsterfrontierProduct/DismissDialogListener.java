package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * Button handler with no action of its own; the activity reference is kept but never read.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
  final MonfroActivity activity;

  DismissDialogListener(MonfroActivity paramActivity) {
    this.activity = paramActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
  }
}
