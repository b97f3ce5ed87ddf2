/*
 * Neutral-button handler for showWebAlert dialogs. It always sets the bridge's result to 0, then
 * calls the named page function through the activity.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class JsCallbackNeutralListener implements DialogInterface.OnClickListener {
    final JsBridge owner;
    private final String callbackName;
    private final MonfroActivity activity;

    JsCallbackNeutralListener(JsBridge owner, String callbackName, MonfroActivity activity) {
        this.owner = owner;
        this.callbackName = callbackName;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.result = 0;
        // A null or empty callback name skips the call, but result is still set.
        if (this.callbackName != null && this.callbackName.length() != 0) {
            // For callback cb this loads javascript:cb(1,0): the first argument is always 1.
            this.activity.loadUrlAsync("javascript:" + this.callbackName + "(1," + this.owner.result + ")");
        }
    }
}
