// Stand-in for the Facebook Audience Network SDK: with no ad server a load always succeeds and a
// shown ad, having nothing to show, is dismissed at once and must be loaded again.
package com.facebook.ads;

import android.content.Context;

/**
 * Loads succeed at once and show() closes the ad immediately, unlike the SDK, which loads over the
 * network and waits for the user to close it.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
