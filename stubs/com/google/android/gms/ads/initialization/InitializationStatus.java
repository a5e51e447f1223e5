/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: the MobileAds stand-in hands one
 * to its listener; it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
