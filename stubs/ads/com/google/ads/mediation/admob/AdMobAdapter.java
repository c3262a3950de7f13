// Stand-in for the Google Mobile Ads SDK (not run here): only the members the app calls.
package com.google.ads.mediation.admob;

/** Key under which an AdRequest carries the AdMob network extras. */
public class AdMobAdapter {
}
