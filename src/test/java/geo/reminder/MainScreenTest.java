/*
 * Robolectric tests of MainActivity through its visible surface. They cover map pins and list rows
 * built from stored markers, creating a marker by long press, the per-row notification switches
 * and their geofences, the type filters, tap routing, launches from a reminder notification, the
 * other-apps dialog, and first-start catalogue and privacy handling. Most tests store markers with
 * storeMarker before starting the activity, so onResume draws them.
 */
package geo.reminder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import geo.reminder.geofence.MarkerEvent;
import geo.reminder.shoplist.ActivityShoppingList;
import geo.reminder.shoplist.ProductCategory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume, so showMarkers has already
        // run when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity start() {
        // Accepting privacy first keeps the privacy dialog from becoming latestDialog.
        prefs.setPrivacyAcceptTrue();
        return start(null);
    }

    private static GoogleMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.mapView)).getMap();
    }

    /** The options menu as the action bar builds it. */
    private static Menu menu(MainActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static View row(MainActivity activity, int position) {
        // The child index equals the adapter position only while the list is not scrolled, which
        // holds for these few rows.
        return ((ListView) activity.findViewById(R.id.lvMarkers)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheSavedMapAndEachMarkerOnTheMapAndInTheList() throws Exception {
        // Rows and pins appear in the order the markers were stored.
        storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, false, "Milk");
        storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Bakery", 800, true, false, "Bread", "Buns");
        storeMarker(MarkerEvent.TYPE_REMINDERS, "Post office", 2500, true, true);
        prefs.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        prefs.setLastlocation(new LatLng(55.7, 37.5));

        MainActivity activity = start();

        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(activity).getMapType());
        assertEquals(new LatLng(55.7, 37.5), map(activity).getCameraPosition().target);
        assertEquals(3, map(activity).getMarkers().size());
        assertEquals("Grocery", text(row(activity, 0), R.id.tvListMarkerTitle));
        // 500 shows in metres and 2500 shows as 2.5 km. This is a different format from the one
        // the radius dialog uses.
        assertEquals("(500 m.)", text(row(activity, 0), R.id.tvListMarkerRadius));
        assertEquals("Milk.", text(row(activity, 0), R.id.tvListMarkerDescr));
        // Product titles are joined with commas, only the first is capitalised, and a period is
        // added at the end.
        assertEquals("Bread, buns.", text(row(activity, 1), R.id.tvListMarkerDescr));
        assertEquals("Post office", text(row(activity, 2), R.id.tvListMarkerTitle));
        assertEquals("(2.5 km.)", text(row(activity, 2), R.id.tvListMarkerRadius));
        // A reminder has no products, so its description row is hidden.
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.tvListMarkerDescr).getVisibility());
    }

    @Test
    public void longPressCreatesAShoppingListWithItsGeofenceAndRefusesAShortTitle() throws Exception {
        MainActivity activity = start();
        map(activity).longPress(new LatLng(55.8, 37.7));
        shadowOf(latestDialog()).clickOnItem(0);
        AlertDialog dialog = latestDialog();
        TextView create = dialog.findViewById(R.id.tvbtnCreateNewShoppingList);

        ((EditText) dialog.findViewById(R.id.etNewShopppingListTitle)).setText("M");
        create.performClick();
        assertEquals(activity.getString(R.string.input_two_char_min), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getListMarker().isEmpty());

        ((EditText) dialog.findViewById(R.id.etNewShopppingListTitle)).setText("Market");
        create.performClick();
        runServices();

        MarkerEvent stored = db.getListMarker().get(0);
        assertEquals("Market", stored.getTitle());
        assertEquals(MarkerEvent.TYPE_SHOP_LIST, stored.getType());
        assertEquals(55.8, stored.getLat(), 0);
        // Nobody touched the seek bar, so the default position 5 gives 500 m.
        assertEquals(500, stored.getArea());
        Geofence geofence = LocationServices.GeofencingApi.getGeofences().get(stored.getMarkerId());
        assertEquals(500f, geofence.getRadius(), 0);
        // With the dialog's default switches, the geofence watches enter plus dwell.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL, geofence.getTransitionTypes());
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void rowSwitchesSaveTheMarkerAndReRegisterOrRemoveItsGeofence() throws Exception {
        MarkerEvent marker = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true);
        MainActivity activity = start();

        // Turning enter off saves the marker and re-registers its geofence for exit plus dwell.
        row(activity, 0).findViewById(R.id.swEnabledNotifEnter).performClick();
        runServices();
        assertFalse(db.getMarker(marker.getMarkerId()).isNotifyEnter());
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL,
                LocationServices.GeofencingApi.getGeofences().get(marker.getMarkerId()).getTransitionTypes());

        row(activity, 0).findViewById(R.id.swEnabledNotifExit).performClick();
        runServices();
        assertFalse(db.getMarker(marker.getMarkerId()).isNotifyExit());
        // With both switches off, the geofence is removed instead of re-registered.
        assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());
        assertFalse(((Switch) row(activity, 0).findViewById(R.id.swEnabledNotifExit)).isChecked());
    }

    @Test
    public void filtersHideAndShowEachTypeAndAreRemembered() throws Exception {
        storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true);
        storeMarker(MarkerEvent.TYPE_REMINDERS, "Post office", 500, true, true);
        MainActivity activity = start();
        // Item 1 is the shopping-list filter. Unchecking it hides shopping lists from both the map
        // and the list.
        activity.onOptionsItemSelected(menu(activity).getItem(1));
        assertEquals(1, map(activity).getMarkers().size());
        assertEquals("Post office", map(activity).getMarkers().get(0).getTitle());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lvMarkers)).getAdapter().getCount());

        // A second activity reads the saved filter, so the choice persists across starts.
        MainActivity again = start();
        assertEquals(1, map(again).getMarkers().size());
        assertFalse(menu(again).getItem(1).isChecked());

        // Checking shopping lists again and unchecking reminders leaves only Grocery.
        again.onOptionsItemSelected(menu(again).getItem(1));
        again.onOptionsItemSelected(menu(again).getItem(2));
        assertEquals("Grocery", map(again).getMarkers().get(0).getTitle());
        assertEquals(1, map(again).getMarkers().size());
    }

    @Test
    public void tappingAShoppingListOpensItAndAReminderOpensItsDialog() throws Exception {
        MarkerEvent list = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 500, true, true);
        MarkerEvent reminder = storeMarker(MarkerEvent.TYPE_REMINDERS, "Call mom", 500, true, true);
        MainActivity activity = start();

        // Pin 0 is the shopping list because pins follow storing order.
        map(activity).tapMarker(map(activity).getMarkers().get(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShoppingList.class.getName(), opened.getComponent().getClassName());
        // The marker id travels under the key "uid".
        assertEquals(list.getMarkerId(), opened.getStringExtra("uid"));

        ListView markers = activity.findViewById(R.id.lvMarkers);
        markers.performItemClick(row(activity, 1), 1, 1);
        AlertDialog dialog = latestDialog();
        assertEquals("Call mom", shadowOf(dialog).getMessage().toString());
        // The positive button is edit. The idle call delivers the posted click, which opens the
        // edit dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog edit = latestDialog();
        ((EditText) edit.findViewById(R.id.etNewShopppingListTitle)).setText("Call dad");
        edit.findViewById(R.id.tvbtnCreateNewShoppingList).performClick();
        runServices();
        assertEquals("Call dad", db.getMarker(reminder.getMarkerId()).getTitle());

        // After the edit, pin 1 is still the reminder, and the negative button deletes it.
        map(activity).tapMarker(map(activity).getMarkers().get(1));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        runServices();
        assertNull(db.getMarker(reminder.getMarkerId()));
        assertFalse(LocationServices.GeofencingApi.getGeofences().containsKey(reminder.getMarkerId()));
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void aReminderNotificationOpensItsDialogOrItsEditDialog() throws Exception {
        MarkerEvent reminder = storeMarker(MarkerEvent.TYPE_REMINDERS, "Call mom", 500, true, true);
        // Privacy is accepted so the reminder dialog, not the privacy notice, is the latest
        // dialog.
        prefs.setPrivacyAcceptTrue();

        start(new Intent(app, MainActivity.class).putExtra("action", MainActivity.Action.OPEN_REMINDER)
                .putExtra("geofence_id", reminder.getMarkerId()));
        assertEquals("Call mom", shadowOf(latestDialog()).getMessage().toString());

        // OPEN_REMINDER_SET goes straight to the edit dialog with the stored title filled in.
        start(new Intent(app, MainActivity.class).putExtra("action", MainActivity.Action.OPEN_REMINDER_SET)
                .putExtra("geofence_id", reminder.getMarkerId()));
        assertEquals("Call mom", ((EditText) latestDialog().findViewById(R.id.etNewShopppingListTitle)).getText().toString());

        // The reset drops earlier dialogs so that assertNull checks only this launch.
        ShadowAlertDialog.reset();
        // An id that matches no stored marker opens no dialog, but the screen still shows the
        // stored marker.
        MainActivity plain = start(new Intent(app, MainActivity.class).putExtra("action", MainActivity.Action.OPEN_REMINDER)
                .putExtra("geofence_id", "gone"));
        assertNull(latestDialog());
        assertEquals(1, map(plain).getMarkers().size());
    }

    @Test
    public void ourAppsListsTheThreeAppsAndATapAsksForItsStorePage() {
        MainActivity activity = start();
        // Item 3 is the other-apps entry.
        activity.onOptionsItemSelected(menu(activity).getItem(3));
        AlertDialog dialog = latestDialog();
        ListView apps = dialog.getListView();
        assertEquals(3, apps.getAdapter().getCount());
        View flashOnCall = apps.getAdapter().getView(1, null, apps);
        assertEquals("Flash on call", text(flashOnCall, R.id.tvAppName));
        assertEquals("4.7", text(flashOnCall, R.id.tvRateApp));
        assertEquals("9,500,000+" + activity.getString(R.string.installs), text(flashOnCall, R.id.tvCountInstal));

        // Tapping entry 1 starts a view intent whose data ends with that entry's package id.
        shadowOf(dialog).clickOnItem(1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=ru.evg.and.app.flashoncall"));
    }

    @Test
    public void firstStartLoadsTheCatalogueOnceAndShowsThePrivacyNoticeUntilAccepted() {
        // A fresh install has a status other than current, so this start loads the catalogue and
        // shows the privacy notice.
        MainActivity activity = start(null);
        assertEquals(ProductCategory.DAIRY, db.getCategoryProduct("Milk"));
        assertEquals(AppPreferences.APP_CURRENT, prefs.getAppStatus());
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog privacy = latestDialog();
        assertEquals(activity.getString(R.string.privacy_text), shadowOf(privacy).getMessage().toString());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.isPrivacyAccept());

        // The category table is emptied and the activity restarted. The status is now current, so
        // the catalogue is not reloaded and Milk falls back to OTHER. The privacy notice stays
        // away because it was accepted.
        db.getWritableDatabase().delete(DatabaseHelper.TABLE_PRODUCTS_CATEGORY, null, null);
        ShadowAlertDialog.reset();
        start(null);
        assertNull(latestDialog());
        assertEquals(ProductCategory.OTHER, db.getCategoryProduct("Milk"));
    }
}
