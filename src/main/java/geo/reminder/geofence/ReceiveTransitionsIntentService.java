/*
 * Turns geofence events from Play services into user notifications and, on entry, into a data item
 * for a paired wearable. Each intent runs on the IntentService worker thread. onHandleIntent reads
 * the event, processGeofence looks up the stored marker by the fence's request id, and a per-type
 * method builds a notification whose actions lead to ServicesActionMaster, ActivityShoppingList,
 * MainActivity or a map app. Exit notifications depend on the marker's last transition as stored
 * before this event, which is then overwritten, so the order of notifying and updating the
 * database matters.
 */
package geo.reminder.geofence;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import geo.reminder.AppPreferences;
import geo.reminder.DatabaseHelper;
import geo.reminder.MainActivity;
import geo.reminder.R;
import geo.reminder.shoplist.ActivityShoppingList;
import geo.reminder.shoplist.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReceiveTransitionsIntentService extends IntentService implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built in onCreate without connecting; onHandleIntent connects it only for enter events and
	 * disconnects it again afterwards.
	 */
	private GoogleApiClient mGoogleApiClient;

	public static final String TRANSITION_INTENT_SERVICE = "ReceiveTransitionsIntentService";

	/**
	 * Set at the start of each successful onHandleIntent and read by processGeofence and the
	 * shop-list helper, so they must not run before it is assigned.
	 */
	DatabaseHelper dbHelper;

	/**
	 * Read by every notification builder to choose between the bundled sound and the user's chosen
	 * ringtone.
	 */
	AppPreferences appPref;

	public ReceiveTransitionsIntentService() {
		// The name only labels the IntentService worker thread.
		super(TRANSITION_INTENT_SERVICE);
	}

	/**
	 * This is called by the system when the service is first created. Do not
	 * call this method directly.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Only the Wearable API is added; the registered callbacks are satisfied by the empty
		// methods at the end of the class.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		
		appPref = AppPreferences.getInstance(getApplicationContext());
	}

	/**
	 * Get geofence transition/s. Search for event in db, and fire the
	 * appropriate action. On enter, send the geofence id to the wearable.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geoFenceEvent = GeofencingEvent.fromIntent(intent);
		if (geoFenceEvent.hasError()) {
			geoFenceEvent.getErrorCode();

		} else {

			dbHelper = DatabaseHelper.getInstance(getApplicationContext());
			int transition = geoFenceEvent.getGeofenceTransition();
			List<Geofence> triggerList = geoFenceEvent
					.getTriggeringGeofences();
			List<String> idsGeofenceToRemove = new ArrayList<String>();

			for (Geofence fence : triggerList) {
				processGeofence(fence, transition);
				idsGeofenceToRemove.add(fence.getRequestId());
			}

			// on enter, send the geofence id to the wearable
			
			if (Geofence.GEOFENCE_TRANSITION_ENTER == transition) {
				// Waits at most 100 ms on this worker thread; if the connection is not ready by
				// then, isConnected below is false and the id is not sent.
				mGoogleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS);
				List<Geofence> triggeringGeofences = geoFenceEvent.getTriggeringGeofences();
				// Only the first triggering fence's id is sent, so when several fences are entered
				// in one event the wearable is told about just one of them.
				String geofenceId = triggeringGeofences.get(0).getRequestId();
				// The fixed path means every put targets the same data item and overwrites it,
				// instead of adding a new item per entry.
				PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/geofenceid");
				putDataMapRequest.getDataMap().putString("geofence_id", geofenceId);			
	            if (mGoogleApiClient.isConnected()) {
	                // await() blocks until the put completes, which is acceptable here because
	                // IntentService runs this work off the main thread.
	                Wearable.DataApi.putDataItem(mGoogleApiClient, putDataMapRequest.asPutDataRequest())
	                        .await();
	            }
	            // Disconnecting after each enter event keeps the client from staying connected
	            // between intents.
	            mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * Process the geofence/s, detect type of marker and select case for
	 * notification. Update db last transition.
	 * 
	 * @param fence
	 * @param geofenceTransitionType
	 */
	private void processGeofence(Geofence fence, int geofenceTransitionType) {

		// The marker is looked up by the fence's request id; if none is stored, nothing is
		// notified and no transition is recorded.
		MarkerEvent marker = dbHelper.getMarker(fence.getRequestId());
		if (marker != null) {
			// A shop list or a reminder is notified. Any other type returns here, so its last
			// transition is never recorded.
			switch (marker.getType()) {
			case MarkerEvent.TYPE_SHOP_LIST:
				// The marker passed down still holds the previously stored last transition, which
				// the exit branch reads before the update below replaces it.
				createNotificationShopList(geofenceTransitionType, marker);
				break;
			case MarkerEvent.TYPE_REMINDERS:
				createNotificationReminder(geofenceTransitionType, marker);
				break;

			default:
				return;
			}
			// update db last transition
			dbHelper.updateLastTransition(marker.getMarkerId(),
					geofenceTransitionType);
		}
	}

	/**
	 * Create notification for shop list
	 * 
	 * @param transitionType
	 * @param marker
	 */
	private void createNotificationShopList(int transitionType,
			MarkerEvent marker) {

		// Worked sequence: enter shows the shopping-list notification and records ENTER; dwell
		// shows nothing but records DWELL; a following exit then finds DWELL stored and posts the
		// remove/delete notification. An exit straight after enter finds ENTER stored and posts
		// nothing.
		switch (transitionType) {

		case Geofence.GEOFENCE_TRANSITION_ENTER:
			createShopListNotificationEnter(marker);
			break;
		// Dwell only needs to be recorded, so that the exit that follows can offer the list
		// actions.
		case Geofence.GEOFENCE_TRANSITION_DWELL:
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			createShopListNotificationExit(marker);
			break;
		default:
			// Unknown transition types return before recording, leaving the stored transition
			// unchanged.
			return;
		}

		// update db last transition
		dbHelper.updateLastTransition(marker.getMarkerId(), transitionType);
	}

	/**
	 * Create notification for reminder
	 * 
	 * @param transitionType
	 * @param marker
	 */
	private void createNotificationReminder(int transitionType,
			MarkerEvent marker) {

		// Same enter/dwell/exit handling as the shop list, but here the last transition is
		// recorded only by processGeofence.
		switch (transitionType) {

		case Geofence.GEOFENCE_TRANSITION_ENTER:
			createReminderNotificationEnter(marker);
			break;
		case Geofence.GEOFENCE_TRANSITION_DWELL:
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			createReminderNotificationExit(marker);
			break;
		default:
			return;
		}
	}

	private void createShopListNotificationExit(MarkerEvent marker) {

		// remove bought products
		Intent intentRemoveBought = new Intent(getApplicationContext(), ServicesActionMaster.class);
		// The action enum travels as a Serializable extra that ServicesActionMaster reads back
		// with a cast.
		intentRemoveBought.putExtra(ServicesActionMaster.EXTRA_ACTION, ServicesActionMaster.Action.SHOP_LIST_REMOVE_BOUGHT);
		intentRemoveBought.putExtra(ServicesActionMaster.EXTRA_ID_MARKER, marker.getMarkerId());

		// start delete list
		Intent intentDeleteList = new Intent(getApplicationContext(), ServicesActionMaster.class);
		intentDeleteList.putExtra(ServicesActionMaster.EXTRA_ACTION ,ServicesActionMaster.Action.SHOP_LIST_DELETE_LIST);
		intentDeleteList.putExtra(ServicesActionMaster.EXTRA_ID_MARKER, marker.getMarkerId());

		// start activity shoping list
		Intent intentShopList = new Intent(getApplicationContext(), ActivityShoppingList.class);
		intentShopList.putExtra(ActivityShoppingList.MARKER_UID, marker.getMarkerId());

		PendingIntent piOpenShopList = PendingIntent.getActivity(getApplicationContext(), 0, intentShopList, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both service intents target ServicesActionMaster with no action and differ only in
		// extras. The distinct request codes 1 and 2 keep them separate PendingIntents; with the
		// same code, FLAG_UPDATE_CURRENT would give both the extras of whichever was created last.
		PendingIntent piRemoveBought = PendingIntent.getService(getApplicationContext(), 1, intentRemoveBought, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent piDeleteList = PendingIntent.getService(getApplicationContext(), 2, intentDeleteList, PendingIntent.FLAG_UPDATE_CURRENT);

		// create actions for wearable
		NotificationCompat.Action actionRemoveBought = new NotificationCompat.Action.Builder(
				R.drawable.voice_white, getString(R.string.remove_erased), piRemoveBought)
			.build();

		// These wearable actions mirror the two phone actions added in the dwell case.
		NotificationCompat.Action actionDeleteList = new NotificationCompat.Action.Builder(
				R.drawable.directions_white, getString(R.string.delete_list), piDeleteList)
				.build();


		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder
				.setSmallIcon(R.drawable.marker_shopping_list)
				.setVibrate(new long[] { 500, 500 })
				.setAutoCancel(true)
				.setContentTitle(
						marker.getTitle()).setContentIntent(piOpenShopList);

		
		// set ringtone
		if (appPref.isDefaultRingtone()) {
			Uri notify = Uri.parse("android.resource://geo.reminder/raw/2131165184");
			notificationBuilder.setSound(notify);
		} else {
			notificationBuilder.setSound(appPref.getCurrentRingtone());
		}

		// The notification is posted only if the stored last transition is DWELL; for any other
		// value the builder is discarded and nothing is shown.
		switch (marker.getLastTransitionType()) {

		/*
		 * A notification that warns the user he has bought things on the
		 * list, so he can remove them or delete the entire list.
		 */
		case Geofence.GEOFENCE_TRANSITION_DWELL:

			notificationBuilder
					.setContentText(
							getString(R.string.remove_or_delete_list))
					.addAction(
							R.drawable.directions_white,
							getString(R.string.remove_erased),
							piRemoveBought)
					.addAction(
							R.drawable.directions_white,
							getString(R.string.delete_list),
							piDeleteList)
					.extend(new NotificationCompat.WearableExtender()
					.addAction(actionRemoveBought)
					.addAction(actionDeleteList));
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 100 is shared by both shop-list notifications, so a new one replaces any
			// shop-list notification still on screen.
			nm.notify(100,
					notificationBuilder.build());
			break;
		default:
			break;
		}

	}

	private void createShopListNotificationEnter(MarkerEvent marker) {
	
		// get directions
		Intent intentDirection = new Intent(android.content.Intent.ACTION_VIEW);
		// The marker's coordinates become the query of a geo URI centred at 0,0. Uri.encode turns
		// the comma into %2C, so lat 45.1 and lng 9.2 give "geo:0,0?q=45.1%2C9.2".
		Uri geoUri = Uri.parse("geo:0,0?q="
				+ Uri.encode(marker.getLat() + "," + marker.getLng()));
		intentDirection.setData(geoUri);

		// start activity shop list
		Intent intentShopList = new Intent(this, ActivityShoppingList.class);
		intentShopList.putExtra(ActivityShoppingList.MARKER_UID, marker.getMarkerId());
		
		PendingIntent piDirection = PendingIntent.getActivity(this, 0, intentDirection, PendingIntent.FLAG_UPDATE_CURRENT);
		// Only the shopping-list intent is the tap action; the directions intent is reachable
		// solely through the wearable actions below.
		PendingIntent piOpenShopList = PendingIntent.getActivity(this, 1, intentShopList, PendingIntent.FLAG_UPDATE_CURRENT);

		// create actions
		NotificationCompat.Action actionOpenShopList = new NotificationCompat.Action.Builder(R.drawable.open_white, getString(R.string.shop_list), piOpenShopList).build();
		NotificationCompat.Action actionMap = new NotificationCompat.Action.Builder(R.drawable.directions_white, getString(R.string.get_directions), piDirection).build();

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder
				.setSmallIcon(R.drawable.marker_shopping_list).setVibrate(new long[] { 500, 500 })
				.setAutoCancel(true)	
				.setContentTitle(marker.getTitle())
				.setContentText(getContentText(marker))
				.setContentIntent(piOpenShopList)
				.extend(new NotificationCompat.WearableExtender()
				.addAction(actionOpenShopList)
				.addAction(actionMap));

		if (appPref.isDefaultRingtone()) {
			Uri notify = Uri.parse("android.resource://geo.reminder/raw/2131165184");
			notificationBuilder.setSound(notify);
		} else {
			notificationBuilder.setSound(appPref.getCurrentRingtone());
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(100, notificationBuilder.build());
	}

	/**
	 * Create the exit notification for a reminder
	 */
	private void createReminderNotificationExit(MarkerEvent marker) {
		
		// delete reminder 
		Intent intentDeleteReminder = new Intent(getApplicationContext(), ServicesActionMaster.class);
		intentDeleteReminder.putExtra(ServicesActionMaster.EXTRA_ACTION, ServicesActionMaster.Action.REMINDER_DELETE);
		intentDeleteReminder.putExtra(ServicesActionMaster.EXTRA_ID_MARKER, marker.getMarkerId());

		// open reminder in main activity
		Intent intentOpenReminder = new Intent(this, MainActivity.class);
		intentOpenReminder.putExtra("action", MainActivity.Action.OPEN_REMINDER_SET);
		// The exit notification passes OPEN_REMINDER_SET under the "action" key, while the enter
		// notification passes OPEN_REMINDER; both carry the marker id as "geofence_id".
		intentOpenReminder.putExtra("geofence_id", marker.getMarkerId());
		
		PendingIntent piOpenReminder = PendingIntent.getActivity(getApplicationContext(), 0, intentOpenReminder, PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 3: the shop list exit notification's delete action, still shown under its
		// own id, keeps code 2 and its own extras.
		PendingIntent piDeleteReminder = PendingIntent.getService(getApplicationContext(), 3, intentDeleteReminder, PendingIntent.FLAG_UPDATE_CURRENT);

		// create actions for wearable
		NotificationCompat.Action actionDeleteReminder = new NotificationCompat.Action.Builder(
				R.drawable.directions_white, getString(R.string.delete_reminder), piDeleteReminder).build();

		
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder.setSmallIcon(R.drawable.marker_shopping_list)
				.setVibrate(new long[] { 500, 500 })
				.setAutoCancel(true)
				.setContentTitle(marker.getTitle()).setContentIntent(piOpenReminder);
		
		if (appPref.isDefaultRingtone()) {
			Uri notify = Uri.parse("android.resource://geo.reminder/raw/2131165184");
			notificationBuilder.setSound(notify);
		} else {
			notificationBuilder.setSound(appPref.getCurrentRingtone());
		}

		// As with the shop list, the delete-reminder notification is posted only when the stored
		// last transition is DWELL.
		switch (marker.getLastTransitionType()) {

		/*
		 * A notification that lets the user delete the reminder.
		 */
		case Geofence.GEOFENCE_TRANSITION_DWELL:

			notificationBuilder
					.setContentText(marker.getTitle())
					.addAction(
							R.drawable.directions_white,
							getString(R.string.delete_reminder), piDeleteReminder)
					.extend(new NotificationCompat.WearableExtender()
					.addAction(actionDeleteReminder));

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 101 is shared with the enter reminder notification, so the two replace each
			// other; shop-list notifications use 100 and are unaffected.
			nm.notify(101,
					notificationBuilder.build());
			break;
		default:
			break;
		}
	}

	/**
	 * Create notification for reminder
	 */
	private void createReminderNotificationEnter(MarkerEvent marker) {

		// get directions
		Intent intentDirection = new Intent(android.content.Intent.ACTION_VIEW);
		Uri geoUri = Uri.parse("geo:0,0?q="
				+ Uri.encode(marker.getLat() + "," + marker.getLng()));
		intentDirection.setData(geoUri);

		// start activity reminder
		Intent intentOpenReminder = new Intent(this, MainActivity.class);
		intentOpenReminder.putExtra("action", MainActivity.Action.OPEN_REMINDER);
		intentOpenReminder.putExtra("geofence_id", marker.getMarkerId());
		
		PendingIntent piDirection = PendingIntent.getActivity(this, 0, intentDirection, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent piOpenReminder = PendingIntent.getActivity(this, 1, intentOpenReminder, PendingIntent.FLAG_UPDATE_CURRENT);

		// create actions
		NotificationCompat.Action actionMap = new NotificationCompat.Action.Builder(R.drawable.directions_white, getString(R.string.get_directions), piDirection).build();

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
		notificationBuilder
				.setSmallIcon(R.drawable.marker_reminder)
				.setVibrate(new long[] { 500, 500 })
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.reminder))
				.setContentText(marker.getTitle())
				.setContentIntent(piOpenReminder)
				.extend(new NotificationCompat.WearableExtender()
				.addAction(actionMap));

		if (appPref.isDefaultRingtone()) {
			Uri notify = Uri.parse("android.resource://geo.reminder/raw/2131165184");
			notificationBuilder.setSound(notify);
		} else {
			notificationBuilder.setSound(appPref.getCurrentRingtone());
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(101, notificationBuilder.build());
	}

	/**
	 * Get list of products still to buy, from db, to create a small
	 * notification text
	 * 
	 * @return the notification text
	 */
	private String getContentText(MarkerEvent marker) {

		StringBuilder shortListBuilder = new StringBuilder();
		// A local helper is fetched here, so this method reads the database independently of the
		// field.
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
		ArrayList<Product> shopList = dbHelper.getListProducts(marker.getMarkerId());
		// Bought products are removed from shopList while the loop walks the copy in tempList, so
		// removals never shift the indices being walked; remove(Object) drops the first element
		// equal to each bought product.
		ArrayList<Product> tempList = new ArrayList<Product>();

		tempList.addAll(shopList);

		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).isBought()) {

				shopList.remove(tempList.get(i));
			}
		}

		// Example: Milk (bought), Eggs and Bread leave Eggs and Bread, giving the you_want_buy
		// text followed by "eggs, bread."; if the list is empty or every product is bought, the
		// empty-list text is used instead.
		if (shopList.size() < 1) {
			shortListBuilder.append(getString(R.string.notification_empty_shop_list));
		} else {

			shortListBuilder.append(getString(R.string.you_want_buy) + " ");

			for (int j = 0; j < shopList.size(); j++) {

				// The last item ends with a period, earlier ones with a comma and a space.
				if (j == shopList.size() - 1) {

					shortListBuilder.append(shopList.get(j).getTitle()
							.toLowerCase(Locale.getDefault()));
					shortListBuilder.append(".");
				} else {
					shortListBuilder.append(shopList.get(j).getTitle()
							.toLowerCase(Locale.getDefault()));
					shortListBuilder.append(", ");
				}
			}
		}

		return shortListBuilder.toString();
	}

	/**
	 * Ask GeofencingServiceNew to remove the given geofences
	 * 
	 * @param geofenceRequestIds
	 */
	private void removeGeofences(List<String> geofenceRequestIds) {

		// Removal is delegated to GeofencingServiceNew as a started-service request rather than
		// done in this service.
		Intent removeGeofence = new Intent(getApplicationContext(), GeofencingServiceNew.class);
		// Request ids are sent as a String array under EXTRA_REQUEST_IDS, with the REMOVE action.
		removeGeofence.putExtra(GeofencingServiceNew.EXTRA_REQUEST_IDS, geofenceRequestIds.toArray(new String[] {}));
		removeGeofence.putExtra(GeofencingServiceNew.EXTRA_ACTION, GeofencingServiceNew.Action.REMOVE);
		startService(removeGeofence);
	}

	/**
	 * Connection state is checked directly through blockingConnect and isConnected, so these
	 * callbacks have nothing to do.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
