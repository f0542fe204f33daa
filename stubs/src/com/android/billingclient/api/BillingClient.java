// Stand-in for the Play Billing Library 1.x BillingClient (com.android.billingclient:billing, not
// served by any registry). No store is reached and nothing can be paid: the connection sets up, SKU
// details are answered for the SKUs asked for (title = SKU, no price), and a purchase flow ends with
// USER_CANCELED and no purchase; nothing is owned. Only a test may make a purchase paid, by test code
// that hands a Purchase to the screen's PurchasesUpdatedListener as the store would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    /**
     * The Context is ignored, so a null one passes here, while the library's build() rejects a
     * null Context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        main.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
                    return;
                }
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /**
     * Answers OK with an empty list even before startConnection has finished, unlike
     * querySkuDetailsAsync here; the library reports SERVICE_DISCONNECTED when the client is not
     * ready.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<Purchase>());
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Always ITEM_NOT_OWNED, even for the token of a Purchase a test handed to the
                // listener, because this client keeps no purchases; the store would consume an
                // owned item and answer OK.
                listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }
}
