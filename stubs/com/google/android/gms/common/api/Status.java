/** Stand-in for Google Play services' Status (common): a status code, 0 meaning success. */
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public boolean hasResolution() {
        return false;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
