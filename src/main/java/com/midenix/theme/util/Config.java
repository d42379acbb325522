/*
 * Holds app-wide constants; leaving GOOGLE_REFERRER_ID at DEFAULT_PACKAGE_NAME makes goToMarket
 * use the app's own package.
 */
package com.midenix.theme.util;

public class Config {
	public static final String STARTAPP_DEV_ID = "YOUR_STARTAPP_DEV_ID";// please replace to yours id
	public static final String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";// please replace to yours id
	public static final String GOOGLE_REFERRER_ID = "DEFAULT_PACKAGE_NAME";
}
