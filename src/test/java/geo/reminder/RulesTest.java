/*
 * Checks two AppPreferences rules: the radius seek bar scale converts positions to metres and
 * back, and a changed stored version makes the next MainActivity start reload the product
 * catalogue and mark the status current.
 */
package geo.reminder;

import android.preference.PreferenceManager;

import geo.reminder.shoplist.ProductCategory;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class RulesTest extends AppTestBase {

    @Test
    public void radiusSeekBarPositionsAndMetresMapBothWays() {
        // Spot checks at both ends of the scale and at positions where the step size changes, for
        // example 25 gives 2500 but 26 gives 3000.
        assertEquals(100, prefs.getAreaByPosition(1));
        assertEquals(2500, prefs.getAreaByPosition(25));
        assertEquals(3000, prefs.getAreaByPosition(26));
        assertEquals(5000, prefs.getAreaByPosition(30));
        assertEquals(6000, prefs.getAreaByPosition(31));
        assertEquals(10000, prefs.getAreaByPosition(35));
        // Every position from 1 to 35 survives the round trip to metres and back unchanged.
        for (int position = 1; position <= 35; position++) {
            assertEquals(position, prefs.getPositionByArea(prefs.getAreaByPosition(position)));
        }
        // An area that is not on the scale maps to 0, which the radius dialog then clamps to
        // position 1.
        assertEquals(0, prefs.getPositionByArea(150));
    }

    @Test
    public void anOlderStoredVersionIsAnUpdateAndItsStartReloadsTheCatalogue() {
        assertEquals(AppPreferences.APP_NEW, prefs.getAppStatus());
        // Overwriting the stored version with a different value turns the status into APP_UPDATE.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(AppPreferences.APP_VERSION, "14").commit();
        assertEquals(AppPreferences.APP_UPDATE, prefs.getAppStatus());
        prefs.setPrivacyAcceptTrue();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppPreferences.APP_CURRENT, prefs.getAppStatus());
        // The reloaded catalogue ignores the spaces around a title.
        assertEquals(ProductCategory.MEAT, db.getCategoryProduct(" beef "));
        // An unknown category id falls back to the "other" name.
        assertEquals(app.getString(R.string.cat_other), new ProductCategory().getCategoryName(app, 1234));
    }
}
