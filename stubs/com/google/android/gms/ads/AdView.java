/*
 * Stand-in for the Google Mobile Ads SDK's AdView: an ad service is not rebuilt here. It is a plain
 * View that layouts can hold; it loads nothing and shows an empty strip.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing: no ad is ever fetched or shown. */
    public void loadAd(AdRequest request) {
    }
}
