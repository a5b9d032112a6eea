// Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ad.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
