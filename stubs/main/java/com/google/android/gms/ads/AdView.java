/*
 * Stand-in for the ad service's banner view: there is no ad service here, so a loaded "ad" is a
 * plain grey box with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFBDBDBD);
        setText("Ad");
    }
}
