package geo.reminder.geofence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import geo.reminder.DatabaseHelper;

import java.io.Serializable;

/**
 * This service handles requests from notification actions and runs the
 * requested database action.
 *
 */
public class ServicesActionMaster extends Service{
	
	/**
	 * Extra key for the action
	 *
	 */
	public static final String EXTRA_ACTION = "action"; 
	/**
	 * Sent as a Serializable extra under EXTRA_ACTION and read back by casting in onStartCommand,
	 * so the sender and this enum must match.
	 */
	public enum Action implements Serializable{
		SHOP_LIST_REMOVE_BOUGHT,
		SHOP_LIST_DELETE_LIST,
		SHOP_LIST_SET_NOT_NOTIFY,
		REMINDER_DELETE;
	}
	public static final String EXTRA_ID_MARKER = "id_marker";
	
	/**
	 * Database
	 *
	 */
	DatabaseHelper dbHelper;
	
	/**
	 * Action Type
	 *
	 */
	private Action mAction;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The system restarts a sticky service with a null intent, which carries no action.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The action and marker id come from the PendingIntents built for notification buttons.
		mAction = (Action) intent.getSerializableExtra(EXTRA_ACTION);
		dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		
		switch (mAction) {
		
			case SHOP_LIST_REMOVE_BOUGHT:
				dbHelper.deleteBoughtProduct(intent.getStringExtra(EXTRA_ID_MARKER));
				break;
			case SHOP_LIST_DELETE_LIST:
				dbHelper.deleteMarkerByMarkerId(intent.getStringExtra(EXTRA_ID_MARKER));
			break;
			case REMINDER_DELETE:
				dbHelper.deleteMarkerByMarkerId(intent.getStringExtra(EXTRA_ID_MARKER));
			break;
			// Turns notifications off for a marker without deleting it: area is set to 0 and both
			// enter and exit notify are cleared. A marker id that no longer exists is ignored.
			case SHOP_LIST_SET_NOT_NOTIFY:
				MarkerEvent event = dbHelper.getMarker(intent.getStringExtra(EXTRA_ID_MARKER));
				if (event != null) {
					event.setArea(0);
					event.setNotifyEnter(false);
					event.setNotifyExit(false);
					dbHelper.updateMarker(event);
				}
			break;
			default:
				break;
		}
		
		// Each action is done at once, so the service stops after it.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
}
