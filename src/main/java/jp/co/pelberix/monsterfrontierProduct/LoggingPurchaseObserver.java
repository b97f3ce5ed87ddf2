/*
 * Reports billing results as bold-labelled, log-style lines and records a finished restore.
 * Purchase responses and state changes go through appendLabeledLine and appendLine, keyed by item
 * id. A successful restore sets db_initialized in the activity's preferences. Billing support is
 * written to DebugLog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;

import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;

class LoggingPurchaseObserver extends PurchaseObserver {
	final MonfroActivity activity;
	
  public LoggingPurchaseObserver(MonfroActivity activity, Handler handler) {
    super(activity, handler);
    this.activity = activity;
  }

  
  private void appendLine(CharSequence text) {
    new SpannableStringBuilder(text).append('\n');
  }

  private void appendLabeledLine(String label, String text) {
    SpannableStringBuilder line = new SpannableStringBuilder();
    // Html.fromHtml makes the label bold. Example: label coin_100 and text x give a line reading
    // "coin_100: x" with coin_100 in bold.
    line.append(Html.fromHtml("<b>" + label + "</b>: "));
    line.append(text);
    appendLine(line);
  }

  @Override
  public void onPurchaseResponse(PurchaseRequest request, ResponseCode responseCode) {
      // There are three outcomes: OK, user cancel, and every other code, which is printed through
      // its string form.
      if (responseCode == ResponseCode.RESULT_OK) {
         this.appendLabeledLine(request.itemId, "sending purchase request");
      } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
         this.appendLabeledLine(request.itemId, "dismissed purchase dialog");
      } else {
         // Example: a code other than OK or cancel for item coin_300 gives "request purchase
         // returned " followed by that code.
         this.appendLabeledLine(request.itemId, "request purchase returned " + responseCode);
      }

   }
  
  @Override
  public void onRestoreResponse(RestoreTransactionsRequest request, ResponseCode responseCode) {
    if (responseCode == ResponseCode.RESULT_OK) {
    	Log.d(this.activity.logTag, "completed RestoreTransactions request");
    	// getPreferences keeps the flag in this activity's own preference file.
    	SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
    	// The flag is written only on RESULT_OK, so a failed restore leaves any earlier value as
    	// it was.
    	editor.putBoolean("db_initialized", true);
    	// commit writes the change synchronously on the calling thread.
    	editor.commit();
    } else {
    	Log.d(this.activity.logTag, "RestoreTransactions error: " + responseCode);
    }
 }

 @Override
 public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
	 // With no payload only the state is shown; otherwise the payload follows on an indented new
	 // line.
	 if (developerPayload == null) {
	      appendLabeledLine(itemId, purchaseState.toString());	 
	 } else {
		 appendLabeledLine(itemId, purchaseState + "\n\t" + developerPayload);
    }
 }

 @Override
 public void onBillingSupported(boolean supported) {
	    // The raw line is logged on every call, and the second line only when supported is true.
	    DebugLog.logDebugRaw(this.activity.logTag, "supported: " + supported);
	    if (supported) {
	    		DebugLog.logDebug(this.activity.logTag, "supperted:" + supported);
	    }
  }
 
}
