/*
 * Calls the purchase classes directly, without the page. It covers DelayedActionScheduler's
 * retries against a stopped and then a running GameServer, and NonceChecker's nonce set and
 * signature check. It also covers OrderDao's stored orders, PurchaseDatabase's per-product counts,
 * and the price and code mappings in ResponseHandler, ResponseCode and PurchaseState. signedData
 * builds the signed purchase JSON with one coin_100 order for this app's own package and
 * purchaseState 0; only the nonce and order id vary.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import host.GameServer;
import jp.co.pelberix.monsterfrontierProduct.order.OrderDao;

import org.junit.Test;

/** The rules under purchases: verify retries, nonces, stored orders, history counts, prices. */
public class PurchaseRulesTest extends Hosted {

    private String signedData(long nonce, String orderId) {
        return "{\"nonce\":" + nonce + ",\"orders\":[{\"orderId\":\"" + orderId + "\",\"packageName\":\""
                + host.app.getPackageName() + "\",\"productId\":\"coin_100\",\"purchaseTime\":1,\"purchaseState\":0}]}";
    }

    @Test
    public void verifyRetriesWhileTheServerIsDownThenCancelsOrCompletesWhenItAnswers() throws Exception {
        long nonce = NonceChecker.generateNonce();
        // startHost resets macAddress to null, so a value is set before verifying.
        MonfroActivity.macAddress = "02:00:00:00:00:00";
        // With the host's server stopped every verify fails. After the first second retryCount is
        // 1; after four more two-second steps it is 4 and no task is left pending.
        host.server.stop();
        AppReceiver receiver = new AppReceiver();
        DelayedActionScheduler scheduler = new DelayedActionScheduler(receiver);
        scheduler.schedule(host.app, signedData(nonce, "order-5"), "sig");
        host.advance(1000);
        assertEquals(1, receiver.retryCount);
        for (int i = 0; i < 4; i++) {
            host.advance(2000);
        }
        assertEquals(4, receiver.retryCount);
        assertNull(scheduler.pendingTask);

        // A new server on the same data folder answers the second scheduler. With order-5 marked
        // paid, the first attempt succeeds, so retryCount is reset to 0 and no uncompleted order
        // remains; the finally stops this server even when an assert fails.
        GameServer server = new GameServer(data);
        try {
            server.markPaid("order-5");
            DelayedActionScheduler again = new DelayedActionScheduler(receiver);
            again.schedule(host.app, signedData(nonce, "order-5"), "sig");
            host.advance(1000);
            assertEquals(0, receiver.retryCount);
            assertNull(new OrderDao().getUncompletedOrders(host.app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void nonceCheckerRefusesUnknownNoncesAndUnsignedOrBadlySignedData() {
        long nonce = NonceChecker.generateNonce();
        assertTrue(NonceChecker.checkNonce(nonce));
        // Only a generated nonce is accepted, not a neighbour such as nonce + 1. After removeNonce
        // the same value fails too.
        assertFalse(NonceChecker.checkNonce(nonce + 1));
        // Both an empty signature and one that does not match the data make verifyPurchase return
        // null.
        assertNull(NonceChecker.verifyPurchase(signedData(nonce, "order-6"), ""));
        assertNull(NonceChecker.verifyPurchase(signedData(nonce, "order-6"), "c2lnbmF0dXJl"));
        NonceChecker.removeNonce(nonce);
        assertFalse(NonceChecker.checkNonce(nonce));
    }

    @Test
    public void ordersAreStoredOnceQueriedAndCompleted() {
        AppReceiver receiver = new AppReceiver();
        receiver.verifyPurchase(host.app, signedData(1, "order-7"), "sig-7");
        // The same order is verified twice, yet the list below has one row, so a repeated order id
        // is stored only once.
        receiver.verifyPurchase(host.app, signedData(1, "order-7"), "sig-7");

        OrderDao dao = new OrderDao();
        ArrayList uncompleted = dao.getUncompletedOrders(host.app);
        assertEquals(1, uncompleted.size());
        OrderRecord order = (OrderRecord) uncompleted.get(0);
        assertEquals("order-7", order.orderId);
        assertEquals(signedData(1, "order-7"), order.signedData);
        assertEquals("sig-7", order.signature);

        dao.completeOrder(host.app, "order-7");
        // Once every order is completed, getUncompletedOrders returns null rather than an empty
        // list, while the row stays with completionFlag 1.
        assertNull(dao.getUncompletedOrders(host.app));
        assertEquals(1, ((OrderRecord) dao.getOrdersByOrderId(host.app, "order-7").get(0)).completionFlag);
    }

    @Test
    public void theHistoryCountsWhatIsOwnedAfterPurchasesAndRefunds() {
        PurchaseDatabase history = new PurchaseDatabase(host.app);
        // updatePurchase returns how many of that product are owned after the change. o1 gives 1
        // and o2 gives 2; refunding o1 drops coin_300 to 1, and a canceled o3 leaves coin_600 at
        // 0.
        assertEquals(1, history.updatePurchase("o1", "coin_300", PurchaseState.PURCHASED, 1L, null));
        assertEquals(2, history.updatePurchase("o2", "coin_300", PurchaseState.PURCHASED, 2L, null));
        assertEquals(1, history.updatePurchase("o1", "coin_300", PurchaseState.REFUNDED, 3L, null));
        assertEquals(0, history.updatePurchase("o3", "coin_600", PurchaseState.CANCELED, 4L, null));
        history.close();
    }

    @Test
    public void pricesMatchTheLargestAmountAndUnknownCodesFallBack() {
        // coin_1000 must give 1000, not a shorter amount such as 100 that its digits also start
        // with. A code with no amount gives "", and priceLabel adds the coin suffix.
        assertEquals("1000", ResponseHandler.normalizePrice("coin_1000"));
        assertEquals("8900", ResponseHandler.normalizePrice("coin_8900"));
        assertEquals("300", ResponseHandler.normalizePrice("coin_300"));
        assertEquals("", ResponseHandler.normalizePrice("ticket"));
        assertEquals("600コイン", ResponseHandler.priceLabel("coin_600"));

        // Known codes map to their constants; values outside the table, such as 7 and -1, fall
        // back to RESULT_ERROR.
        assertEquals(ResponseCode.RESULT_USER_CANCELED, ResponseCode.fromCode(1));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(7));
        assertEquals(ResponseCode.RESULT_ERROR, ResponseCode.fromCode(-1));
        assertEquals(PurchaseState.REFUNDED, PurchaseState.fromCode(2));
        assertEquals(PurchaseState.CANCELED, PurchaseState.fromCode(3));
    }
}
