/*
 * Runs startup work on a background thread. It loads the SQLCipher native libraries and then sends
 * each order still stored as uncompleted back through the activity's verifyPurchase. The libraries
 * are loaded before the order check, so any SQLCipher database opened during the check can work.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;

import java.util.ArrayList;

import jp.co.pelberix.monsterfrontierProduct.order.OrderDao;

class InitTask extends AsyncTask<Void, Void, Void> {
  final MonfroActivity owner;
  Activity parentActivity = null;

  public InitTask(MonfroActivity owner, Activity parentActivity) {
    this.owner = owner;
    this.parentActivity = null;
  }

  private void checkUnreflectedOrders() {
    try {
      ArrayList<OrderRecord> orders = new OrderDao().getUncompletedOrders(this.owner);
      // A null or empty list, a pending purchase or a busy activity skips the whole pass. Both
      // flags are read once, before the loop, not once per order.
      if ((orders != null) && (orders.size() > 0) && (!AppReceiver.purchasePending) && (!MonfroActivity.busy)) {
        for (int i = 0; i < orders.size(); i++) {
          // The owner is passed both as the target and as the context argument.
          this.owner.verifyPurchase(this.owner, orders.get(i).signedData, orders.get(i).signature);
        }
      }
    } catch (Exception e) {
      Log.e(getClass().getName(), "checkUnreflectedOrder() : " + e.getMessage());
    }
  }

  protected Void initInBackground(Void[] params) {
    SQLiteDatabase.loadLibs(this.owner);
    checkUnreflectedOrders();
    return null;
  }

  @Override
  protected Void doInBackground(Void[] params) {
    return initInBackground(params);
  }
}
