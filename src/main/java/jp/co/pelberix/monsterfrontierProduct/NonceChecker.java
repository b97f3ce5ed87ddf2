/*
 * Keeps the set of nonces issued for billing requests and checks the store's signed purchase data
 * against them. sendWithNonce calls generateNonce before each send and removeNonce when no request
 * id comes back. verifyPurchase first checks the SHA1withRSA signature with the app's public key,
 * then requires the JSON nonce to be in the set, and only then turns each entry of orders into a
 * PurchaseData. All access to the set goes through synchronized static methods, so requests on
 * different threads share it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remembers the nonces of the app's billing requests and checks the store's signed data.
 */
class NonceChecker {
    /** The app's billing public key (Base64, X.509) from the store's developer console. */
    private static final String PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * One shared generator; 64-bit random values make a repeated nonce in the set unlikely.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Holds every nonce issued and not yet removed; checkNonce only tests membership and never
     * removes.
     */
    private static final HashSet<Long> nonces = new HashSet<Long>();

    static synchronized long generateNonce() {
        long nonce = random.nextLong();
        nonces.add(nonce);
        return nonce;
    }

    static synchronized void removeNonce(long nonce) {
        nonces.remove(nonce);
    }

    static synchronized boolean checkNonce(long nonce) {
        return nonces.contains(nonce);
    }

    /**
     * @return the orders of the signed data, or null when the signature or the nonce is wrong
     */
    static ArrayList verifyPurchase(String signedData, String signature) {
        // A null signedData is rejected before parsing; verify also rejects a null or empty
        // signature, so both cases return null.
        if (signedData == null || !verify(signedData, signature)) {
            Log.w("NonceChecker", "signature does not match data.");
            return null;
        }
        ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
        try {
            JSONObject json = new JSONObject(signedData);
            // optLong reads a missing nonce as 0, which fails unless 0 happens to be in the set.
            if (!checkNonce(json.optLong("nonce"))) {
                Log.w("NonceChecker", "Nonce not found: " + json.optLong("nonce"));
                return null;
            }
            // Without an orders array the loop does not run, and an empty list is returned rather
            // than null.
            JSONArray orders = json.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                PurchaseData purchase = new PurchaseData();
                // getInt, getString and getLong throw when a field is missing; the catch below
                // then discards the whole batch, not just that order.
                purchase.purchaseState = PurchaseState.fromCode(order.getInt("purchaseState"));
                // notificationId stays null when absent; orderId defaults to the empty string and
                // developerPayload to null.
                purchase.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
                purchase.productId = order.getString("productId");
                purchase.orderId = order.optString("orderId", "");
                purchase.purchaseTime = order.getLong("purchaseTime");
                purchase.developerPayload = order.optString("developerPayload", null);
                purchases.add(purchase);
            }
        } catch (Exception e) {
            Log.e("NonceChecker", "JSON exception: ", e);
            return null;
        }
        return purchases;
    }

    private static boolean verify(String signedData, String signature) {
        if (signature == null || signature.length() == 0) {
            return false;
        }
        try {
            // The key is decoded and built on every call; a failure in decoding, key building or
            // verifying is caught and reported as a mismatch.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers these exact bytes, so signedData must reach here unchanged from
            // the response.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("NonceChecker", "signature check failed: " + e.getMessage());
            return false;
        }
    }
}
