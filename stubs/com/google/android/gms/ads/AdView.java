// Stand-in for the Google Mobile Ads banner view: a view marked "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cs.bd.ad.AdPlaceholder;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        // The placeholder shows from construction, with no load call, unlike the SDK's AdView,
        // which is empty until an ad loads.
        TextView view = AdPlaceholder.view(context, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
