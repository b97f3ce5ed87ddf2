package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * Any button on the dialog finishes the activity, because the button index is ignored.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {
  final MonfroActivity activity;

  ExitDialogListener(MonfroActivity paramActivity) {
    this.activity = paramActivity;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    this.activity.finish();
  }
}
