/*
 * Splash dialog click handler whose onClick takes no action, leaving any closing to the dialog
 * itself.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class NoOpSplashListener implements DialogInterface.OnClickListener {
    final Splash splash;

    NoOpSplashListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
