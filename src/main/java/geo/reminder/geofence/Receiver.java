/*
 * Responds to any broadcast it receives by starting GeofencingServiceNew with the UPDATE_ALL
 * action, without reading the incoming intent.
 */
package geo.reminder.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent resetGeofenceService = new Intent(context, GeofencingServiceNew.class);
		resetGeofenceService.putExtra(GeofencingServiceNew.EXTRA_ACTION, GeofencingServiceNew.Action.UPDATE_ALL);
		context.startService(resetGeofenceService);
	}
}
