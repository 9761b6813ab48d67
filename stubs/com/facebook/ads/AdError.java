// Stand-in for Facebook Audience Network's AdError: the error NativeAd.loadAd reports, since no ad ever loads.
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
