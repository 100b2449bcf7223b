// Stand-in for the Google Mobile Ads SDK (play-services-ads is not served): why an ad did not load
// (the app reads nothing of it).
package com.google.android.gms.ads;

public class LoadAdError {
}
