package com.google.ads.mediation.admob;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves: the key under
 * which an ad request carries its AdMob extras.
 */
public class AdMobAdapter {
}
