/*
 * Robolectric tests of the shopping-list screen. Before each test a three-product list is stored
 * (radius 2000, notify on enter only) and opened by its marker id through the uid extra. Tests
 * click views and dialogs, read the visible rows after idling the main looper, and check toasts,
 * the stored products and marker, and the registered geofences. Products are looked up by title in
 * the database, and dialogs through the test base's latestDialog.
 */
package geo.reminder.shoplist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import geo.reminder.AppTestBase;
import geo.reminder.MainActivity;
import geo.reminder.R;
import geo.reminder.SettingsMain;
import geo.reminder.geofence.MarkerEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingListTest extends AppTestBase {

    /**
     * Each test stores this list before it runs, and every helper reads it.
     */
    private MarkerEvent marker;

    @Before
    public void storeList() throws Exception {
        db.updateCategoryTable();
        // Radius 2000 with enter on and exit off; the open test expects 2 km and these two icon
        // states.
        marker = storeMarker(MarkerEvent.TYPE_SHOP_LIST, "Grocery", 2000, true, false, "Milk", "Beef", "Cheese");
    }

    /**
     * setup takes the activity through create, start and resume, so the header and list are filled
     * before the test reads them.
     */
    private ActivityShoppingList open() {
        return Robolectric.buildActivity(ActivityShoppingList.class,
                new Intent(app, ActivityShoppingList.class).putExtra("uid", marker.getMarkerId())).setup().get();
    }

    /**
     * Reads the database, not the screen, so it sees renames and deletions; returns null when no
     * title matches exactly.
     */
    private Product product(String title) {
        for (Product product : db.getListProducts(marker.getMarkerId())) {
            if (product.getTitle().equals(title)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Idles first so that posted list updates are applied. Only rows the ListView has laid out are
     * read, and that covers every row of these short lists.
     */
    private static List<String> titles(ActivityShoppingList activity) {
        idle();
        ListView list = activity.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvItemProductTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * The drawable's source resource id is what tells the on and off icons apart.
     */
    private static int drawableOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openShowsTitleRadiusNotificationsAndProductsGroupedByCategory() {
        // Beef is bought before the screen opens, so it should sort after the products still to
        // buy.
        db.setBoughtProduct(1, marker.getMarkerId(), product("Beef").getIdProduct().toString());
        ActivityShoppingList activity = open();

        assertEquals("Grocery", ((TextView) activity.findViewById(R.id.tvShopListTitle)).getText().toString());
        // 2000 is shown as 2 followed by the localized km unit.
        assertEquals("2 " + activity.getString(R.string.km), ((TextView) activity.findViewById(R.id.tvRadiusInfo)).getText().toString());
        assertEquals(R.drawable.enter_on, drawableOf(activity.findViewById(R.id.ivEnterStatus)));
        assertEquals(R.drawable.exit_off, drawableOf(activity.findViewById(R.id.ivExitStatus)));
        // The dairy products still to buy come first, and the bought Beef comes last.
        assertEquals(List.of("Cheese", "Milk", "Beef"), titles(activity));
        ListView list = activity.findViewById(android.R.id.list);
        // Only the first row of a category shows its header; the second dairy row hides it.
        TextView header = list.getChildAt(0).findViewById(R.id.tvSeparatorCategory);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(activity.getString(R.string.cat_dairy), header.getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tvSeparatorCategory).getVisibility());
        // The bought row is greyed to #646464 and gets the strike-through background.
        TextView bought = list.getChildAt(2).findViewById(R.id.tvItemProductTitle);
        assertEquals(Color.parseColor("#646464"), bought.getCurrentTextColor());
        assertEquals(R.drawable.bg_strike_thru, shadowOf(bought.getBackground()).getCreatedFromResId());
    }

    @Test
    public void noMarkerOrAGoneMarkerClosesTheScreen() {
        // With no uid extra, or with an id that has no marker, the activity finishes itself.
        assertTrue(Robolectric.buildActivity(ActivityShoppingList.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ActivityShoppingList.class,
                new Intent(app, ActivityShoppingList.class).putExtra("uid", "gone")).setup().get().isFinishing());
    }

    @Test
    public void addSuggestsFromTheCatalogueGuessesTheCategoryAndRefusesAShortTitle() {
        ActivityShoppingList activity = open();
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        AutoCompleteTextView title = dialog.findViewById(R.id.etTitleProduct);
        Spinner category = dialog.findViewById(R.id.spinnerTitleCategory);

        // A one-character title is refused with the two-character toast, and nothing is saved.
        title.setText("a");
        dialog.findViewById(R.id.tvBtnSaveAndAddProduct).performClick();
        assertEquals(activity.getString(R.string.input_two_char_min), ShadowToast.getTextOfLatestToast());

        // The prefix brings up the catalogue word as the first suggestion, and the full word
        // selects the dairy category.
        title.setText("butte");
        assertEquals("butter", title.getAdapter().getItem(0));
        title.setText("butter");
        assertEquals(ProductCategory.DAIRY, category.getSelectedItem());
        ((EditText) dialog.findViewById(R.id.etProductCount)).setText("2.5");
        ((Spinner) dialog.findViewById(R.id.spinnerUnit)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.etProductComment)).setText("unsalted");
        // Save-and-add stores the product, shows the added toast, keeps the dialog open and clears
        // the title for the next entry.
        dialog.findViewById(R.id.tvBtnSaveAndAddProduct).performClick();
        assertEquals(activity.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", title.getText().toString());

        // A count that is only a period is stored as 0. Plain save closes the dialog.
        title.setText("Bread");
        ((EditText) dialog.findViewById(R.id.etProductCount)).setText(".");
        dialog.findViewById(R.id.tvBtnSaveProduct).performClick();
        assertFalse(dialog.isShowing());

        // The stored title is capitalized, so butter becomes Butter. Unit spinner position 2 was
        // saved as kilograms.
        Product butter = product("Butter");
        assertEquals(2.5f, butter.getCount(), 0);
        assertEquals(ProductUnits.KILOGRAM, butter.getUnitProduct());
        assertEquals("unsalted", butter.getComment());
        // Bread gets the bakery category from its title alone.
        assertEquals(ProductCategory.BAKERY, product("Bread").getCategory());
        assertEquals(0f, product("Bread").getCount(), 0);
        assertTrue(titles(activity).contains("Butter"));
    }

    @Test
    public void editSavesOrDeletesAProductAndRefusesAShortTitle() {
        ActivityShoppingList activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // Positions are taken from the visible order, because category grouping and bought state
        // decide the row order.
        int milk = titles(activity).indexOf("Milk");
        list.performItemClick(list.getChildAt(milk), milk, 0);
        AlertDialog dialog = latestDialog();
        EditText title = dialog.findViewById(R.id.etEditTitleProduct);
        assertEquals("Milk", title.getText().toString());

        title.setText("M");
        dialog.findViewById(R.id.tvEditBtnSaveProduct).performClick();
        assertEquals(activity.getString(R.string.input_two_char_min), ShadowToast.getTextOfLatestToast());
        // Saving renames the product in place, capitalized, with the new count, and no product
        // called Milk is left.
        title.setText("oat milk");
        ((EditText) dialog.findViewById(R.id.etEditProductCount)).setText("3");
        dialog.findViewById(R.id.tvEditBtnSaveProduct).performClick();
        assertEquals(3f, product("Oat milk").getCount(), 0);
        assertNull(product("Milk"));

        int cheese = titles(activity).indexOf("Cheese");
        list.performItemClick(list.getChildAt(cheese), cheese, 0);
        // Delete in the edit dialog removes the product, and the redrawn list no longer shows it.
        latestDialog().findViewById(R.id.tvEditBtnDelete).performClick();
        assertNull(product("Cheese"));
        assertEquals(List.of("Beef", "Oat milk"), titles(activity));

        int oatMilk = titles(activity).indexOf("Oat milk");
        list.performItemClick(list.getChildAt(oatMilk), oatMilk, 0);
        ((EditText) latestDialog().findViewById(R.id.etEditProductCount)).setText(".");
        // As when adding, a lone period saves a count of 0.
        latestDialog().findViewById(R.id.tvEditBtnSaveProduct).performClick();
        assertEquals(0f, product("Oat milk").getCount(), 0);
    }

    @Test
    public void swipingAProductMarksItBoughtAndAgainNotBought() {
        ActivityShoppingList activity = open();
        ListView list = activity.findViewById(android.R.id.list);
        // Two passes: the first swipe marks Cheese bought and moves it to the end, and the second
        // marks it not bought again.
        for (int i = 0; i < 2; i++) {
            View cheese = list.getChildAt(titles(activity).indexOf("Cheese"));
            long time = SystemClock.uptimeMillis();
            // A press at x 300 followed by a move to x 20 on Cheese's row is a leftward drag of
            // 280 pixels; the item click that follows goes to the dragged row.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, cheese.getTop() + 5, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 20, cheese.getTop() + 5, 0));
            list.performItemClick(cheese, titles(activity).indexOf("Cheese"), 0);
            assertEquals(i == 0, product("Cheese").isBought());
            assertEquals(i == 0, titles(activity).indexOf("Cheese") == 2);
        }
        // After both passes nothing is bought, and the order is Beef, Cheese, Milk.
        assertEquals(List.of("Beef", "Cheese", "Milk"), titles(activity));
    }

    @Test
    public void listMenuRemovesRestoresEditsAndDeletes() throws Exception {
        ActivityShoppingList activity = open();
        // Beef is bought only after the screen has opened, so the menu actions must work from the
        // database rather than from what the screen loaded.
        db.setBoughtProduct(1, marker.getMarkerId(), product("Beef").getIdProduct().toString());
        activity.findViewById(R.id.ivBtnContextMenu).performClick();
        // Menu item 1 marks bought products as not bought. Beef is then bought again so that item
        // 0, which deletes bought products, has something to remove.
        shadowOf(latestDialog()).clickOnItem(1);
        assertFalse(product("Beef").isBought());
        db.setBoughtProduct(1, marker.getMarkerId(), product("Beef").getIdProduct().toString());
        activity.findViewById(R.id.ivBtnContextMenu).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        assertNull(product("Beef"));
        assertEquals(List.of("Cheese", "Milk"), titles(activity));

        activity.findViewById(R.id.ivBtnContextMenu).performClick();
        // Menu item 2 opens the list edit dialog. A one-character title there is refused, and the
        // stored title stays Grocery.
        shadowOf(latestDialog()).clickOnItem(2);
        AlertDialog edit = latestDialog();
        EditText title = edit.findViewById(R.id.etNewShopppingListTitle);
        title.setText("G");
        edit.findViewById(R.id.tvbtnCreateNewShoppingList).performClick();
        assertEquals(activity.getString(R.string.input_two_char_min), ShadowToast.getTextOfLatestToast());
        assertEquals("Grocery", db.getMarker(marker.getMarkerId()).getTitle());
        title.setText("Market");
        ((SeekBar) edit.findViewById(R.id.sbRadiusNotification)).setProgress(26);
        ((Switch) edit.findViewById(R.id.swDialogShopListNotifExit)).setChecked(true);
        // The test expects seek bar progress 26 to save a radius of 3000, shown as 3 km.
        edit.findViewById(R.id.tvbtnCreateNewShoppingList).performClick();
        runServices();
        MarkerEvent saved = db.getMarker(marker.getMarkerId());
        assertEquals("Market", saved.getTitle());
        assertEquals(3000, saved.getArea());
        assertTrue(saved.isNotifyExit());
        Geofence geofence = LocationServices.GeofencingApi.getGeofences().get(marker.getMarkerId());
        assertEquals(3000f, geofence.getRadius(), 0);
        // 7 is ENTER 1 | EXIT 2 | DWELL 4, now that exit is switched on.
        assertEquals(7, geofence.getTransitionTypes());
        assertEquals("3 " + activity.getString(R.string.km), ((TextView) activity.findViewById(R.id.tvRadiusInfo)).getText().toString());

        // Tapping the title bar opens the same edit dialog. With both switches off, the geofence
        // is removed and the header shows the do-not-notify text instead of a distance.
        activity.findViewById(R.id.llTitleShoppingList).performClick();
        edit = latestDialog();
        ((Switch) edit.findViewById(R.id.swDialogShopListNotifEnter)).setChecked(false);
        ((Switch) edit.findViewById(R.id.swDialogShopListNotifExit)).setChecked(false);
        edit.findViewById(R.id.tvbtnCreateNewShoppingList).performClick();
        runServices();
        assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());
        assertEquals(activity.getString(R.string.do_not_notify), ((TextView) activity.findViewById(R.id.tvRadiusInfo)).getText().toString());

        activity.findViewById(R.id.ivBtnContextMenu).performClick();
        // Menu item 4 deletes the list and its products, starts MainActivity and finishes this
        // screen.
        shadowOf(latestDialog()).clickOnItem(4);
        assertNull(db.getMarker(marker.getMarkerId()));
        assertTrue(db.getListProducts(marker.getMarkerId()).isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adFooterOffersSettingsAndLeavesWhenAdsAreOff() {
        ActivityShoppingList activity = open();
        // With ads on, the footer is visible and its last child is the AdView.
        LinearLayout footer = activity.findViewById(R.id.llAdMob);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(footer.getChildAt(footer.getChildCount() - 1) instanceof AdView);
        // Closing the ad opens an offer; its positive button starts SettingsMain once idle has run
        // the click.
        activity.findViewById(R.id.ivBtnAdvClose).performClick();
        AlertDialog offer = latestDialog();
        assertEquals(activity.getString(R.string.advertising_clear_info), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.ivBtnFullScreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llActionBar).getVisibility());

        // With ads switched off, a newly opened screen hides the footer.
        prefs.setAdvertisingOff(true);
        assertEquals(View.GONE, open().findViewById(R.id.llAdMob).getVisibility());
    }
}
