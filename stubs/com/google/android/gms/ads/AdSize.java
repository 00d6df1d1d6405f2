/** Stand-in for Google Play services' AdSize (ads): only the smart banner size. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
