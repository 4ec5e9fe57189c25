/*
 * Holds process-wide state: the static instance, the TinyDB wrapper, the Play Billing client and
 * the godMode flag that marks a bought premium product. onCreate must run before anything else
 * here is used, because getInstance, getTinyDB and the billing methods read the fields it fills.
 * Purchases reach handlePurchases by two routes. One is the owned-purchase query made once
 * connectToGoogleBilling has set up the connection. The other is onPurchasesUpdated, which the
 * billing client calls after the flow that purchase launches. Both routes set godMode and
 * acknowledge premium purchases not yet acknowledged.
 */
package com.obravik;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.*;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.obravik.utils.Alert;
import com.obravik.utils.LogUtil;
import com.obravik.utils.TinyDB;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class CoreApplication extends Application implements PurchasesUpdatedListener {
    public static final String PREMIUM = "premium";
    /**
     * TinyDB key of the theme index; an unset key reads as 0, which applyTheme maps to
     * MODE_NIGHT_FOLLOW_SYSTEM.
     */
    public static final String THEME = "THEME";

    public static CoreApplication instance;

    private TinyDB tinyDB;
    private BillingClient billingClient;
    /**
     * Not stored, so each new process starts false until the purchase query or a purchase report
     * sets it; nothing here sets it back.
     */
    private boolean godMode;

    public static CoreApplication getInstance() {
        return instance;
    }

    // index in R.array.themes: follow system, light, dark
    public static void applyTheme(int index) {
        // Index 2 picks MODE_NIGHT_YES; an index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        AppCompatDelegate.setDefaultNightMode(new int[]{AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
                AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES}[index]);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tinyDB = new TinyDB(this);
        // Runs before any activity starts, so the first screen already uses the saved theme.
        applyTheme(tinyDB.getInt(THEME));
        billingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    public TinyDB getTinyDB() {
        return tinyDB;
    }

    public boolean isGodMode() {
        return godMode;
    }

    /**
     * Passes false when setup fails, or true only after the owned in-app purchases have gone
     * through handlePurchases, so godMode is current when the callback runs.
     */
    public void connectToGoogleBilling(Consumer<Boolean> callback) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtil.d(result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    callback.accept(false);
                    return;
                }
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(),
                        (queryResult, purchases) -> {
                            handlePurchases(purchases);
                            callback.accept(true);
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void purchase(Activity activity) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PREMIUM).setProductType(ProductType.INAPP).build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build();
        // The dialog and launchBillingFlow use the activity, so the result is handled on its UI
        // thread.
        billingClient.queryProductDetailsAsync(params, (result, details) -> activity.runOnUiThread(() -> {
            // A failed query, or an empty list as when no product has the id premium, shows the
            // server error instead of launching.
            if (result.getResponseCode() != BillingResponseCode.OK || details.isEmpty()) {
                Alert.INSTANCE.somethingWentWrongWithServer(activity);
                return;
            }
            BillingFlowParams.ProductDetailsParams item = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(details.get(0)).build();
            billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(item)).build());
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, leaves godMode unchanged.
        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
    }

    /**
     * Only a purchase that lists premium and is in PURCHASED state counts, so a pending one is
     * skipped until its state changes. An acknowledgement is sent only when not yet done, and its
     * result is only logged.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(PREMIUM)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                godMode = true;
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            result -> LogUtil.d("acknowledge " + result.getResponseCode()));
                }
            }
        }
    }
}
