// Stand-in for the Facebook Audience Network SDK: no ad server, just what PlayActivity calls.
package com.facebook.ads;

/**
 * Declares only loadAd, unlike the SDK's Ad, which also has destroy.
 */
public interface Ad {
    void loadAd();
}
