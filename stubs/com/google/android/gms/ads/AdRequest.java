package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK, which no registry reached here serves: a plain ad
 * request; the stand-in ad does not look at its extras.
 */
public class AdRequest {

	public static class Builder {

		/**
		 * Drops the extras, unlike the SDK, which sends them.
		 */
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
