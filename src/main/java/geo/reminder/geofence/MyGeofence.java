package geo.reminder.geofence;

import com.google.android.gms.location.Geofence;

import java.io.Serializable;

/**
 * A geofence for one marker, kept in a form that can travel in an Intent to GeofencingServiceNew.
 * The request id is the marker id.
 */
public class MyGeofence implements Serializable {

	/**
	 * How long the user has to stay inside before DWELL is reported, in milliseconds.
	 */
	public static final int LOITERING_DELAY = 5 * 60 * 1000;

	private final String id;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final int transitionType;

	/**
	 * The id is the marker id. The radius is in metres. transitionType is a bit mask of
	 * Geofence.GEOFENCE_TRANSITION_* flags.
	 */
	public MyGeofence(String id, double latitude, double longitude, float radius, int transitionType) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.transitionType = transitionType;
	}

	public Geofence toGeofence() {
		Geofence.Builder builder = new Geofence.Builder()
				.setRequestId(id)
				.setTransitionTypes(transitionType)
				.setCircularRegion(latitude, longitude, radius)
				.setExpirationDuration(Geofence.NEVER_EXPIRE);
		// 5 * 60 * 1000 = 300000 ms. The builder refuses a DWELL fence without a loitering delay.
		if ((transitionType & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
			builder.setLoiteringDelay(LOITERING_DELAY);
		}
		return builder.build();
	}
}
