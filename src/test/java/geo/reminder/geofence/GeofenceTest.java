/*
 * Robolectric tests that drive the app's geofencing end to end. Markers are stored through the
 * shared test base, the geofencing API's registered geofences are checked, and transitions or
 * errors are reported to that API before runServices lets the started services handle them.
 * Assertions then read posted notifications through Robolectric shadows, the stored marker and the
 * requests sent to the wearable. Shop-list notifications are looked up under id 100 and reminder
 * ones under 101. The helpers wrap the repeated steps: reporting a transition, marking a product
 * bought and building service commands.
 */
package geo.reminder.geofence;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import geo.reminder.AppTestBase;
import geo.reminder.MainActivity;
import geo.reminder.R;
import geo.reminder.host.Host;
import geo.reminder.shoplist.Product;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeofenceTest extends AppTestBase {

    /**
     * Play Services transition flags 1, 2 and 4, so ENTER | DWELL is 5 and all three together make
     * 7.
     */
    private static final int ENTER = Geofence.GEOFENCE_TRANSITION_ENTER;
    private static final int EXIT = Geofence.GEOFENCE_TRANSITION_EXIT;
    private static final int DWELL = Geofence.GEOFENCE_TRANSITION_DWELL;

    /**
     * Geofences are keyed by request id, and the tests use each marker id as that key.
     */
    private static Map<String, Geofence> registered() {
        return LocationServices.GeofencingApi.getGeofences();
    }

    /**
     * Runs the started services right after reporting, so their notifications and database writes
     * exist before the caller asserts.
     */
    private void report(int transition, MarkerEvent marker) throws Exception {
        LocationServices.GeofencingApi.reportTransition(app, transition, marker.getMarkerId());
        runServices();
    }

    /**
     * Marks every product whose title matches exactly; a title with no match changes nothing. Flag
     * 1 is the bought state, as the strike-through check in ShoppingListTest shows.
     */
    private void buy(MarkerEvent list, String title) {
        for (Product product : db.getListProducts(list.getMarkerId())) {
            if (product.getTitle().equals(title)) {
                db.setBoughtProduct(1, list.getMarkerId(), product.getIdProduct().toString());
            }
        }
    }

    /**
     * Gives null when nothing is shown under this id, which the tests use to prove that nothing
     * was posted.
     */
    private Notification shown(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Throws NullPointerException when the extra is absent, so a missing title or text fails the
     * test instead of comparing null.
     */
    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /**
     * Carries both a one-item requestId array and a geofence at a fixed point with radius 100, so
     * one intent shape serves ADD and REMOVE, whichever extra the action reads.
     */
    private Intent command(GeofencingServiceNew.Action action, String id) {
        return new Intent(app, GeofencingServiceNew.class).putExtra("action", action)
                .putExtra("geofence", new MyGeofence(id, 55.7, 37.6, 100, ENTER)).putExtra("requestId", new String[] {id});
    }

    @Test
    public void serviceAddsRemovesAndUpdatesAllGeofencesOnceTheClientConnects() throws Exception {
        // Arguments are type, title, radius, notify on enter, notify on exit, then product titles.
        // An enter-only marker is expected with ENTER | DWELL, so dwell is registered alongside
        // the chosen direction.
        MarkerEvent enterOnly = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, false);
        Geofence geofence = registered().get(enterOnly.getMarkerId());
        // 55.75 is the latitude the test base stores markers at; delta 0 demands an exact match.
        assertEquals(55.75, geofence.getLatitude(), 0);
        assertEquals(500f, geofence.getRadius(), 0);
        assertEquals(ENTER | DWELL, geofence.getTransitionTypes());
        assertEquals(MyGeofence.LOITERING_DELAY, geofence.getLoiteringDelay());

        MarkerEvent exitOnly = storeMarker(MarkerEvent.TYPE_REMINDERS, "Post office", 1000, false, true);
        // With neither flag set this marker gets no geofence, and deleting enterOnly drops its
        // geofence, so only exitOnly remains: size 1.
        storeMarker(MarkerEvent.TYPE_REMINDERS, "Silent", 1000, false, false);
        db.deleteMarkerByMarkerId(enterOnly.getMarkerId());
        runServices();
        assertEquals(1, registered().size());

        // After the registry is emptied, UPDATE_ALL must rebuild it from the database alone, again
        // leaving out the silent marker.
        LocationServices.GeofencingApi.clear();
        app.startService(new Intent(app, GeofencingServiceNew.class).putExtra("action", GeofencingServiceNew.Action.UPDATE_ALL));
        runServices();
        assertEquals(1, registered().size());
        assertEquals(EXIT | DWELL, registered().get(exitOnly.getMarkerId()).getTransitionTypes());

        // One running service: two commands before its client connects, two more once it is connected.
        GeofencingServiceNew service = Robolectric.buildService(GeofencingServiceNew.class).create().get();
        // Trace: remove exitOnly, add y, remove y, add z. If any queued command were dropped or
        // reordered, the final set would not be {z}.
        service.onStartCommand(command(GeofencingServiceNew.Action.REMOVE, exitOnly.getMarkerId()), 0, 1);
        service.onStartCommand(command(GeofencingServiceNew.Action.ADD, "y"), 0, 2);
        idle();
        service.onStartCommand(command(GeofencingServiceNew.Action.REMOVE, "y"), 0, 3);
        service.onStartCommand(command(GeofencingServiceNew.Action.ADD, "z"), 0, 4);
        idle();
        assertEquals(Set.of("z"), registered().keySet());
        // A suspended connection must leave the registered geofences in place.
        service.onConnectionSuspended(1);
        assertEquals(Set.of("z"), registered().keySet());
    }

    @Test
    public void bootReRegistersEveryStoredMarkerThatNotifies() throws Exception {
        // Of three markers, only one has both a radius above 0 and notifications, and only it
        // should be registered again after boot.
        MarkerEvent both = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true);
        storeMarker(MarkerEvent.TYPE_SHOP_LIST, "No radius", 0, true, true);
        storeMarker(MarkerEvent.TYPE_REMINDERS, "Silent", 500, false, false);
        LocationServices.GeofencingApi.clear();

        // Receivers run on the main looper, so idle comes before runServices executes any service
        // started from there.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runServices();
        assertEquals(1, registered().size());
        assertEquals(ENTER | EXIT | DWELL, registered().get(both.getMarkerId()).getTransitionTypes());
    }

    @Test
    public void shopListEnterShowsWhatIsLeftToBuyAndTellsTheWearable() throws Exception {
        MarkerEvent list = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true, "Milk", "Bread", "Eggs");
        buy(list, "Milk");
        report(ENTER, list);

        Notification notification = shown(100);
        assertEquals("Grocery", text(notification, Notification.EXTRA_TITLE));
        String toBuy = text(notification, Notification.EXTRA_TEXT);
        // The remaining titles follow the localized prefix in lower case, joined by commas and
        // ended with a period.
        assertEquals(app.getString(R.string.you_want_buy) + " bread, eggs.", toBuy);
        // With the default ringtone the sound is the app's raw resource addressed by id; the next
        // assert ties that id to the entry named notification.
        assertEquals(Uri.parse("android.resource://geo.reminder/raw/2131165184"), notification.sound);
        assertEquals("notification", app.getResources().getResourceEntryName(2131165184));
        assertEquals(ENTER, db.getMarker(list.getMarkerId()).getLastTransitionType());
        // The first data request sent to the wearable carries the marker id under geofence_id at
        // path /geofenceid.
        PutDataRequest sent = Wearable.DataApi.getPutRequests().get(0);
        assertEquals("/geofenceid", sent.getPath());
        assertEquals(list.getMarkerId(), sent.getDataMap().getString("geofence_id"));

        // A list with no products gets the empty-list text, still under id 100, so it replaces the
        // earlier notification.
        MarkerEvent empty = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Empty", 500, true, true);
        // Turning the default ringtone off and storing a picked sound makes the notification use
        // that content URI.
        prefs.setIsDefaultRingtone(false);
        prefs.setCurrentRingtone(Host.addSound(app, "content://media/internal/audio/media/42"));
        report(ENTER, empty);
        assertEquals(app.getString(R.string.notification_empty_shop_list), text(shown(100), Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("content://media/internal/audio/media/42"), shown(100).sound);
    }

    @Test
    public void shopListExitAfterADwellOffersRemoveBoughtAndDeleteList() throws Exception {
        MarkerEvent list = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true, "Milk", "Bread");
        buy(list, "Milk");
        // Enter, then exit with no dwell in between. After the enter notification is cleared, a
        // null from shown proves the exit posted nothing.
        report(ENTER, list);
        clearNotifications();
        report(EXIT, list);
        assertNull(shown(100));

        // Once a dwell has been reported, exit posts the offer: action 0 removes bought products
        // and action 1 deletes the list.
        report(DWELL, list);
        report(EXIT, list);
        Notification exit = shown(100);
        assertEquals(app.getString(R.string.remove_or_delete_list), text(exit, Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.remove_erased), exit.actions[0].title.toString());
        assertEquals(app.getString(R.string.delete_list), exit.actions[1].title.toString());
        assertEquals(EXIT, db.getMarker(list.getMarkerId()).getLastTransitionType());
        // This reminder posts its own notifications. The list's actions, sent afterwards, must
        // still act only on the list.
        MarkerEvent reminder = storeMarker(MarkerEvent.TYPE_REMINDERS, "Call mom", 500, true, true);
        report(DWELL, reminder);
        report(EXIT, reminder);

        // Removing the bought Milk leaves one of the two products, Bread.
        exit.actions[0].actionIntent.send();
        runServices();
        assertEquals(1, db.getListProducts(list.getMarkerId()).size());
        // Deleting the list removes its marker and geofence, while the reminder's marker and
        // geofence stay.
        exit.actions[1].actionIntent.send();
        runServices();
        assertNull(db.getMarker(list.getMarkerId()));
        assertNotNull(db.getMarker(reminder.getMarkerId()));
        assertEquals(Set.of(reminder.getMarkerId()), registered().keySet());
    }

    @Test
    public void reminderEnterShowsItsTitleAndExitAfterADwellOffersDelete() throws Exception {
        MarkerEvent reminder = storeMarker(MarkerEvent.TYPE_REMINDERS, "Call mom", 500, true, true);
        report(ENTER, reminder);
        Notification enter = shown(101);
        assertEquals(app.getString(R.string.reminder), text(enter, Notification.EXTRA_TITLE));
        assertEquals("Call mom", text(enter, Notification.EXTRA_TEXT));
        // The tap intent opens MainActivity at the reminder named by geofence_id.
        Intent open = shadowOf(enter.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(MainActivity.Action.OPEN_REMINDER, open.getSerializableExtra("action"));
        assertEquals(reminder.getMarkerId(), open.getStringExtra("geofence_id"));

        // Exit after a dwell replaces the notification with one offering delete, and its tap opens
        // the reminder's settings instead.
        report(DWELL, reminder);
        report(EXIT, reminder);
        Notification exit = shown(101);
        assertEquals(app.getString(R.string.delete_reminder), exit.actions[0].title.toString());
        assertEquals(MainActivity.Action.OPEN_REMINDER_SET,
                shadowOf(exit.contentIntent).getSavedIntent().getSerializableExtra("action"));
        exit.actions[0].actionIntent.send();
        runServices();
        assertNull(db.getMarker(reminder.getMarkerId()));
        assertTrue(registered().isEmpty());
    }

    @Test
    public void anEventWithAnErrorShowsAndStoresNothing() throws Exception {
        MarkerEvent reminder = storeMarker(MarkerEvent.TYPE_REMINDERS, "Call mom", 500, true, true);
        // The event carries an error code instead of a transition. Nothing is shown, the stored
        // last transition stays 0 and nothing reaches the wearable.
        LocationServices.GeofencingApi.reportError(app, 1000, reminder.getMarkerId());
        runServices();
        assertNull(shown(101));
        assertEquals(0, db.getMarker(reminder.getMarkerId()).getLastTransitionType());
        assertTrue(Wearable.DataApi.getPutRequests().isEmpty());
    }

    @Test
    public void stopNotifyingClearsTheRadiusAndBothNotificationsAndRemovesTheGeofence() throws Exception {
        MarkerEvent list = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true);
        ServicesActionMaster service = Robolectric.buildService(ServicesActionMaster.class).create().get();
        service.onStartCommand(new Intent(app, ServicesActionMaster.class)
                .putExtra(ServicesActionMaster.EXTRA_ACTION, ServicesActionMaster.Action.SHOP_LIST_SET_NOT_NOTIFY)
                .putExtra(ServicesActionMaster.EXTRA_ID_MARKER, list.getMarkerId()), 0, 1);
        // The service has stopped itself once the command returns. runServices then runs any
        // service it started, which drops the geofence.
        assertTrue(shadowOf(service).isStoppedBySelf());
        runServices();
        MarkerEvent stored = db.getMarker(list.getMarkerId());
        // Radius 0 with both flags off means the marker no longer notifies at all.
        assertEquals(0, stored.getArea());
        assertEquals(false, stored.isNotifyEnter() || stored.isNotifyExit());
        assertTrue(registered().isEmpty());

        // The system restarts the sticky service with no intent.
        service = Robolectric.buildService(ServicesActionMaster.class).create().get();
        // A null intent must not throw, and the service must still stop itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
