/*
 * Stand-in for the ads SDK's AdRequest, which no registry here serves. It carries nothing: no ad
 * is requested from any network.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
