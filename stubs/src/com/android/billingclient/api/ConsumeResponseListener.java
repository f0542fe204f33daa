// Stand-in for the Play Billing Library 1.x listener (not served).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
