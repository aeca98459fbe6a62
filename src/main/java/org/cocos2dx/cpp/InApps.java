/*
 * Runs in-app billing through BillingProcessor and sends results to native code as comma-separated
 * key:value strings. onCreate must run first, because the static methods use the static processor
 * and activity it sets. A purchase call returns nothing. Its outcome arrives later through
 * onProductPurchased or onBillingError, and both report through nativeResultPurchase with a result
 * of ok or fail. The host activity must forward onActivityResult so the processor can finish
 * purchase flows.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InApps implements BillingProcessor.IBillingHandler {

    public InApps()
    {
    }

    protected void onCreate( AppActivity app ) {
        this.app = app;
        billingProcessor = new BillingProcessor( app, LICENSE_KEY, this);
    }

    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    static String parce( String s ) {
        return s.replace(',', (char) 1);
    }

    public static void requestDetails( String id_inapp ) {
        try {
            String result = "";
            // A null result means the product has no listing, so native code gets only
            // "result:fail".
            SkuDetails details = billingProcessor.getPurchaseListingDetails(id_inapp);
            if (details != null) {
                result += "result:ok";
                result += ",id:" + parce(details.productId);
                result += ",title:" + parce(details.title);
                result += ",description:" + parce(details.description);
                result += ",currency:" + parce(details.currency);
                // priceValue is numeric and is appended without the comma replacement.
                result += ",pricevalue:" + details.priceValue;
                result += ",pricetext:" + parce(details.priceText);
            } else {
                result = "result:fail";
            }
            // The full string looks like
            // "result:ok,id:...,title:...,description:...,currency:...,pricevalue:...,pricetext:...".
            nativeResultDetails(result);
        } catch( Exception e ) {

        }
    }

    public static void purchase( String id_inapp ) {
        try {
            // Starts the purchase flow on the stored activity; the result arrives later through
            // the handler methods.
            billingProcessor.purchase( app, id_inapp );
        } catch( Exception e ) {

        }
    }

    public static void consume( String id_inapp ) {
        try {
            billingProcessor.consumePurchase(id_inapp);
        } catch( Exception e ) {

        }
    }

    @Override
    public void onBillingInitialized() {
        try {
            Log.d(LOG_TAG, "onBillingInitialized");
        } catch( Exception e ) {

        }
    }
    @Override
    public void onProductPurchased(String id_inapp, TransactionDetails details) {
        try {
            String result = "";
            // The null check short-circuits, so validation never runs on null details.
            boolean valid_transaction = details != null && billingProcessor.isValidTransactionDetails( details );
            // If the details are null or fail validation, native code receives result:fail.
            if( valid_transaction ) {
                result += "result:ok";
                result += ",id:" + id_inapp;
                result += ",productId:" + details.productId;
                result += ",orderId:" + details.orderId;
                result += ",purchaseToken:" + details.purchaseToken;
                result += ",purchaseTime:" + details.purchaseTime;
                // The signature field is added only when both purchaseInfo and its signature
                // exist.
                if( details.purchaseInfo != null && details.purchaseInfo.signature != null ) {
                    result += ",purchaseInfo.signature:" + details.purchaseInfo.signature;
                }
            } else {
                result = "result:fail";
            }
            nativeResultPurchase(result);
        } catch( Exception e ) {

        }
    }
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        try {
            Log.d(LOG_TAG, "onBillingError");

            String result = "";
            result += "result:fail";
            // The error code is always included, while errormsg is added only when a Throwable was
            // supplied.
            result += ",errorcode:" + errorCode;

            if( error != null ) {
                result += ",errormsg:" + error.getMessage();
            }

            nativeResultPurchase(result);
        } catch( Exception e ) {

        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        try {
            Log.d(LOG_TAG, "onPurchaseHistoryRestored");
        } catch( Exception e ) {

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the processor finish a purchase flow that returns a result to the activity.
        billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    private static native void nativeResultDetails( final String result );
    private static native void nativeResultPurchase( final String result );

    private boolean readyToPurchase = false;
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String LOG_TAG = "id_inapp";
    /**
     * Static so the static request methods can use it; it is null until onCreate runs.
     */
    private static BillingProcessor billingProcessor;
    private static AppActivity app;
}
