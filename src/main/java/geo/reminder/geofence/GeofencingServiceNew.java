package geo.reminder.geofence;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import geo.reminder.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Started service that queues one geofence action per start command and sends it once the
 * GoogleApiClient connects.
 */
public class GeofencingServiceNew extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private List<Geofence> mGeofenceListsToAdd = new ArrayList<>();
    private List<String> mGeofenceListsToRemove = new ArrayList<>();

    DatabaseHelper dbHelper;

    /**
     * The action of the start command being sent; onConnected uses it.
     */
    private Action mAction;

    /**
     * Start commands that arrive while the client is still connecting; onConnected runs them in
     * the order they came.
     */
    private final List<Intent> mPendingStarts = new ArrayList<>();

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_GEOFENCE = "geofence";
    public static final String EXTRA_REQUEST_IDS = "requestId";

    private GoogleApiClient mApiClient;
    private PendingIntent mGeofenceRequestIntent;


    public enum Action implements Serializable {
        ADD,
        REMOVE,
        UPDATE_ALL
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system passes a null intent when it restarts the service, so nothing is queued and
        // no client is built.
        if (intent != null) {
            // One client serves every command, and a command waits until it is connected, so the
            // action of an earlier command is not replaced before it is sent.
            if (mApiClient != null && !mApiClient.isConnected()) {
                mPendingStarts.add(intent);
                return super.onStartCommand(intent, flags, startId);
            }
            mAction = (Action) intent.getSerializableExtra(EXTRA_ACTION);

            // A missing EXTRA_ACTION makes the switch throw a NullPointerException.
            switch (mAction) {
                case ADD:
                    MyGeofence newGeofence = (MyGeofence) intent.getSerializableExtra(EXTRA_GEOFENCE);
                    // ADD sends only this geofence, so one that was removed since is not sent again.
                    mGeofenceListsToAdd = Arrays.asList(newGeofence.toGeofence());
                    break;

                case REMOVE:
                    // REMOVE replaces the whole list with a fixed-size list; the EXTRA_REQUEST_IDS
                    // array must be present.
                    mGeofenceListsToRemove = Arrays.asList(intent.getStringArrayExtra(EXTRA_REQUEST_IDS));
                    break;

                case UPDATE_ALL:
                    dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                    // UPDATE_ALL replaces any queued adds with the geofences stored in the
                    // database.
                    mGeofenceListsToAdd = dbHelper.getListGeofencesToUpdate();
                    break;
            }

            if (mApiClient != null) {
                onConnected(null);
            } else if (isGooglePlayServicesAvailable()) {
                // The first start builds and connects the client.
                mApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mApiClient.connect();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Created before the switch because both add calls use the same PendingIntent.
        mGeofenceRequestIntent = getGeofenceTransitionPendingIntent();

        switch (mAction) {
            case ADD:
                PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                        mApiClient,
                        mGeofenceListsToAdd,
                        // A pending intent that is reused when calling removeGeofences(). This
                        // pending intent is used to generate an intent when a matched geofence
                        // transition is observed.
                        mGeofenceRequestIntent
                );
                result.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess() || !status.hasResolution()) {
                        }
                    }
                });
                break;

            case REMOVE:
                LocationServices.GeofencingApi.removeGeofences(
                        mApiClient,
                        mGeofenceListsToRemove
                );
                break;

            case UPDATE_ALL:
                // Adding an empty list is skipped, so a database with no geofences leads to no
                // call.
                if (mGeofenceListsToAdd != null && mGeofenceListsToAdd.size() > 0) {
                    LocationServices.GeofencingApi.addGeofences(
                            mApiClient,
                            mGeofenceListsToAdd,
                            mGeofenceRequestIntent
                    );
                }
                break;

        }
        if (!mPendingStarts.isEmpty()) {
            onStartCommand(mPendingStarts.remove(0), 0, 0);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The registered geofences stay through a suspension; the client connects again by itself
        // and commands wait for it meanwhile.
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        // The commands that waited for this client fail with it; the next command builds a new one.
        mPendingStarts.clear();
        mApiClient = null;
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofenceTransitionPendingIntent() {
        Intent intent = new Intent(this, ReceiveTransitionsIntentService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time, so
        // adds and removes all refer to one registration.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isGooglePlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play services is available
        return ConnectionResult.SUCCESS == resultCode;
    }


}
