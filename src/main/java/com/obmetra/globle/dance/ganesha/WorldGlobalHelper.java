package com.obmetra.globle.dance.ganesha;

/**
 * Static and not final, so any code may change the unit at run time.
 */
public class WorldGlobalHelper {

	/** Google's published test unit for interstitial ads. */
	public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
}
