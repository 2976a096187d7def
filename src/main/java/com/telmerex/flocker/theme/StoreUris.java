/*
 * Holds store listing URIs for the target package, an app-scheme and a web form per store;
 * MainActivity tries the app-scheme form first, then the web form.
 */
package com.telmerex.flocker.theme;

import android.net.Uri;

public final class StoreUris {
    public static final Uri playStoreWebUri = Uri.parse("https://play.google.com/store/apps/details?id=com.telmerex.flocker.global");
    public static final Uri playStoreMarketUri = Uri.parse("market://details?id=com.telmerex.flocker.global");
    public static final Uri amazonWebUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.telmerex.flocker.global");
    public static final Uri amazonAppUri = Uri.parse("amzn://apps/android?p=com.telmerex.flocker.global");
}
