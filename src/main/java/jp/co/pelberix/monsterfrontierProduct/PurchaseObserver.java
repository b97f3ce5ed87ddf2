/*
 * Looks up Activity.startIntentSender by reflection once, in the constructor, and keeps the
 * Method. startPendingIntent uses that Method when it was found and falls back to
 * PendingIntent.send otherwise. Subclasses implement the four callbacks, and ResponseHandler holds
 * the current observer and forwards billing events to it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Base for billing UI callbacks. It starts billing pending intents and posts purchase state
 * changes to the given handler.
 */
public abstract class PurchaseObserver {
    /**
     * Matches startIntentSender(IntentSender, Intent fillIn, int flagsMask, int flagsValues, int
     * extraFlags).
     */
    private static final Class[] SEND_INTENT_PARAM_TYPES = new Class[]{IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
    private Method startIntentSenderMethod;
    /**
     * One array is reused for every invocation; its five slots follow SEND_INTENT_PARAM_TYPES.
     */
    private Object[] intentSenderArgs = new Object[5];
    private final Activity activity;
    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        resolveStartIntentSender();
    }

    private void resolveStartIntentSender() {
        try {
            // getMethod searches public methods, inherited ones included. If the activity's
            // platform lacks the method, the field stays null and the fallback path is used.
            this.startIntentSenderMethod = this.activity.getClass().getMethod("startIntentSender", SEND_INTENT_PARAM_TYPES);
        }
        catch (SecurityException e) {
            this.startIntentSenderMethod = null;
        }
        catch (NoSuchMethodException e) {
            this.startIntentSenderMethod = null;
        }
    }

    void startPendingIntent(PendingIntent pendingIntent, Intent intent) {
        if (this.startIntentSenderMethod != null) {
            try {
                this.intentSenderArgs[0] = pendingIntent.getIntentSender();
                this.intentSenderArgs[1] = intent;
                // The three zeros mean no flag mask, no flag values and no extra flags.
                this.intentSenderArgs[2] = Integer.valueOf(0);
                this.intentSenderArgs[3] = Integer.valueOf(0);
                this.intentSenderArgs[4] = Integer.valueOf(0);
                // Any failure, including an exception thrown inside startIntentSender, is logged
                // and not rethrown.
                this.startIntentSenderMethod.invoke(this.activity, this.intentSenderArgs);
            }
            catch (Exception e) {
                Log.e("PurchaseObserver", "error starting activity", e);
            }
        }
        else try {
            // Passes result code 0 with the fill-in intent; a cancelled intent is only logged.
            pendingIntent.send(this.activity, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            Log.e("PurchaseObserver", "error starting activity", e);
        }
    }

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);
    public abstract void onBillingSupported(boolean supported);
    public abstract void onPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);
    public abstract void onRestoreResponse(RestoreTransactionsRequest request, ResponseCode responseCode);
    
    
    /**
     * Posts to the handler, so onPurchaseStateChange runs on the handler's thread rather than the
     * caller's.
     */
    void postPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
        // handler must be non-null, because post is called on it without a check. The runnable
        // carries all five values to the handler's thread.
        this.handler.post(new PurchaseStateChangeRunnable(this, purchaseState, itemId, quantity, purchaseTime, developerPayload));
    }
}
