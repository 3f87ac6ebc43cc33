// Stand-in for Google Mobile Ads' LoadAdError (an ad service, not rebuilt here): why no ad was loaded.
package com.google.android.gms.ads;

/**
 * Has no getCode or getMessage, unlike the library's LoadAdError.
 */
public class LoadAdError {
}
