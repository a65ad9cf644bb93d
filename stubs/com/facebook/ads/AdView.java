// Stand-in for the Facebook Audience Network SDK: the banner is a plain grey placeholder bar.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (size.heightDp * context.getResources().getDisplayMetrics().density)));
    }

    /**
     * Fetches nothing and leaves a grey bar, unlike the SDK, which requests and renders a banner.
     */
    @Override
    public void loadAd() {
        // No ad server: the placeholder bar stays as it is.
    }

    public void destroy() {
        // No ad was loaded, so there is nothing to free.
    }
}
