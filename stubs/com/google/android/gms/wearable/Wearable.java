/** Stand-in for Google Play services' Wearable (wearable): the API marker and the data store. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
}
