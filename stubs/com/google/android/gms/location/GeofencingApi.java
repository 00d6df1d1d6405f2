/**
 * Stand-in for Google Play services' GeofencingApi (location): keeps the registered geofences.
 * Nothing watches the device's location; tests and the host report transitions themselves.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new LinkedHashMap<>();

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> list,
            PendingIntent pendingIntent) {
        for (Geofence geofence : list) {
            geofences.put(geofence.getRequestId(), geofence);
            intents.put(geofence.getRequestId(), pendingIntent);
        }
        // Always success; Play services can fail, e.g. GEOFENCE_TOO_MANY_GEOFENCES past 100 per
        // app, or GEOFENCE_NOT_AVAILABLE.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String id : requestIds) {
            geofences.remove(id);
            intents.remove(id);
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        intents.values().removeIf(pendingIntent::equals);
        geofences.keySet().retainAll(intents.keySet());
        return new PendingResult<>(new Status(0));
    }

    /** For tests and the host: the registered geofences by request id, in insertion order. */
    public Map<String, Geofence> getGeofences() {
        return new LinkedHashMap<>(geofences);
    }

    /** For tests and the host: forgets every geofence. */
    public void clear() {
        geofences.clear();
        intents.clear();
    }

    /** For tests and the host: sends a transition for the given ids to the first id's PendingIntent. */
    public void reportTransition(Context context, int transition, String... requestIds) {
        send(context, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition), requestIds);
    }

    /** For tests and the host: sends an error for the given ids to the first id's PendingIntent. */
    public void reportError(Context context, int errorCode, String... requestIds) {
        send(context, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode), requestIds);
    }

    private void send(Context context, Intent fillIn, String[] requestIds) {
        fillIn.putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
        try {
            intents.get(requestIds[0]).send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
