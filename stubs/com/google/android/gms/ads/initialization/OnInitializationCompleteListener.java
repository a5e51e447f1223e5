/*
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: told when the
 * MobileAds stand-in has initialized.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
