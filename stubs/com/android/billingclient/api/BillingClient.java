// Stand-in for the app store's billing service, which is not rebuilt here: no store can be reached,
// so every connection answers that billing is unavailable and no purchase can complete.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public static final int BILLING_UNAVAILABLE = 3;

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public void startConnection(BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(BILLING_UNAVAILABLE));
    }

    public void endConnection() {
    }
}
