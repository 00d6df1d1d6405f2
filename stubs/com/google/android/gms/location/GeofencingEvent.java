/** Stand-in for Google Play services' GeofencingEvent (location): reads the extras GeofencingApi sends. */
package com.google.android.gms.location;

import android.content.Intent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getTriggeringGeofences looks each id up in LocationServices.GeofencingApi when it is called, so
 * an id removed since the report gives a null entry, unlike the library, whose event carries the
 * geofences in the intent itself.
 */
public class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stand_in.TRANSITION";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stand_in.ERROR_CODE";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stand_in.REQUEST_IDS";

    private final int errorCode;
    private final int transition;
    private final String[] requestIds;

    private GeofencingEvent(int errorCode, int transition, String[] requestIds) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.requestIds = requestIds;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                intent.getStringArrayExtra(EXTRA_REQUEST_IDS));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        Map<String, Geofence> registered = LocationServices.GeofencingApi.getGeofences();
        List<Geofence> result = new ArrayList<>();
        for (String id : requestIds) {
            result.add(registered.get(id));
        }
        return result;
    }
}
