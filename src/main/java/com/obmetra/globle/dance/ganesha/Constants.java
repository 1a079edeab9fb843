package com.obmetra.globle.dance.ganesha;

/**
 * Holds app-wide flags as static fields, shared between screens.
 */
public class Constants {

	/** Set when the background screen is opened from the editor. */
	public static boolean IsMain = false;
}
