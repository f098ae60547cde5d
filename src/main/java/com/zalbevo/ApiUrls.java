/*
 * Loads four ad-network addresses once, when the class is first used, from a properties resource
 * that sits next to the class.
 */
package com.zalbevo;

import java.io.InputStream;
import java.util.Properties;

/**
 * The ad network's addresses, read from api.properties beside this class. Each ends with "?", so
 * callers append a query string to it.
 */
final class ApiUrls {

	static final String offerWallUrl;

	static final String balanceUrl;

	static final String spendPointsUrl;

	static final String TRACK_URL;

	static {
		// A missing or unreadable resource is ignored, so every address stays null. A null stream
		// makes in.close throw, and that is ignored too.
		Properties properties = new Properties();
		try {
			InputStream in = ApiUrls.class.getResourceAsStream("api.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
		}
		offerWallUrl = properties.getProperty("offer_wall_url");
		balanceUrl = properties.getProperty("balance_url");
		spendPointsUrl = properties.getProperty("spend_points_url");
		TRACK_URL = properties.getProperty("track_url");
	}

	private ApiUrls() {
	}
}
