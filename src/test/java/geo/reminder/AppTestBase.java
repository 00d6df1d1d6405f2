/*
 * Base for the Robolectric tests. Before each test it empties the static singleton fields of
 * AppPreferences and DatabaseHelper through reflection, and it clears the geofence and wearable
 * data registries. It then installs Host and fetches fresh db and prefs instances, so every test
 * starts with empty storage. Helpers store markers the way the app does, run the services that
 * storing starts, drain the main looper, and fetch the newest dialog.
 */
package geo.reminder;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;

import geo.reminder.geofence.MarkerEvent;
import geo.reminder.host.Host;
import geo.reminder.shoplist.Product;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts on a fresh phone: the app's singletons and the stand-ins' registries outlive a
 * Robolectric test, so they are cleared here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected DatabaseHelper db;
    protected AppPreferences prefs;

    @Before
    public void freshPhone() throws Exception {
        // These names must match the private static fields. After a rename, getDeclaredField
        // throws NoSuchFieldException and every test fails.
        setStatic(AppPreferences.class, "instance");
        setStatic(DatabaseHelper.class, "mInstance");
        LocationServices.GeofencingApi.clear();
        Wearable.DataApi.clear();
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // This instance is created only after the singleton fields are cleared, so it is new for
        // each test.
        db = DatabaseHelper.getInstance(app);
        prefs = AppPreferences.getInstance(app);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is allowed because the field is static.
        field.set(null, null);
    }

    /** Stores a marker as the app does, with the given products, and lets the phone run the services it starts. */
    protected MarkerEvent storeMarker(int type, String title, int area, boolean enter, boolean exit, String... products)
            throws Exception {
        MarkerEvent marker = new MarkerEvent();
        marker.setType(type);
        marker.setTitle(title);
        marker.setLat(55.75);
        // Each stored marker shifts longitude by 0.01, so the third marker gets 37.62. Markers
        // therefore never share coordinates, which lookups and deletes by LatLng depend on.
        marker.setLng(37.6 + db.getListMarker().size() / 100.0);
        marker.setArea(area);
        marker.setNotifyEnter(enter);
        marker.setNotifyExit(exit);
        db.createNewMarker(marker);
        for (String productTitle : products) {
            Product product = new Product();
            product.setTitle(productTitle);
            // Each product's category is looked up by its title, as it is for a product added in
            // the app.
            product.setCategory(db.getCategoryProduct(productTitle));
            db.addProductByMarkerId(marker.getMarkerId(), product);
        }
        runServices();
        return marker;
    }

    protected void runServices() throws Exception {
        Host.runStartedServices(app);
    }

    protected static void idle() {
        // Dialog button clicks deliver their listener through a posted message, so tests call this
        // before checking the click's effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        // Returns null after ShadowAlertDialog.reset until another dialog is shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
