/*
 * Dialog click handler that finishes the Splash activity, ignoring which button was pressed.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class FinishSplashListener implements DialogInterface.OnClickListener {
    final Splash splash;

    FinishSplashListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.splash.finish();
    }
}
