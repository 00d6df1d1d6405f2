/*
 * Robolectric tests of SettingsMain. Each one opens a new Settings screen, taps an entry by its
 * setting id, and checks the dialog or intent that follows. They cover the map type saved and
 * applied on the main screen, choosing a custom ringtone, the support mail chooser, and the
 * remove-ads purchase list, including the purchase result and the offline message.
 */
package geo.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import geo.reminder.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    private SettingsMain settings;

    /** Opens Settings and taps the entry with this setting id. */
    private AlertDialog open(int entry) {
        // A new activity is built on each call, so the settings field always points at the screen
        // behind the latest dialog.
        settings = Robolectric.buildActivity(SettingsMain.class).setup().get();
        idle();
        ListView list = settings.findViewById(R.id.lvSettings);
        // The entry index doubles as the child index because the list is not scrolled.
        list.performItemClick(list.getChildAt(entry), entry, entry);
        return latestDialog();
    }

    @Test
    public void mapTypeIsSavedShownOnTheMapAndCheckedWhenTheDialogOpensAgain() {
        // Entry 0 offers four map types. Choice 2 stores MAP_TYPE_TERRAIN, and choice 3 turns out
        // to be hybrid in the last check.
        AlertDialog dialog = open(0);
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(2);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, prefs.getMapType());
        // Reopening the dialog checks the saved choice.
        assertEquals(2, open(0).getListView().getCheckedItemPosition());
        shadowOf(latestDialog()).clickOnItem(3);
        assertEquals(3, open(0).getListView().getCheckedItemPosition());

        prefs.setPrivacyAcceptTrue();
        // The main screen applies the saved type when it resumes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, ((MapView) main.findViewById(R.id.mapView)).getMap().getMapType());
    }

    @Test
    public void anOwnRingtoneIsPickedSavedAndNamedOnTheButton() {
        // A phone with no default alarm sound.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, null);
        // With no system alarm sound set, there is no current ringtone.
        assertNull(prefs.getCurrentRingtone());
        AlertDialog dialog = open(2);
        Button picker = dialog.findViewById(R.id.btnRingtonePicker);
        // The picker stays disabled while the default ringtone option is selected.
        assertFalse(picker.isEnabled());
        ((RadioGroup) dialog.findViewById(R.id.rgRingtone)).check(R.id.rbCustom);
        // Selecting custom saves the flag at once and enables the picker.
        assertFalse(prefs.isDefaultRingtone());
        assertTrue(picker.isEnabled());

        picker.performClick();
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, asked.getAction());
        // Host.addSound registers the sound so the returned Uri can resolve to a ringtone.
        Uri picked = Host.addSound(app, "content://media/internal/audio/media/42");
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked, prefs.getCurrentRingtone());
        // The button shows the picked ringtone's title.
        assertEquals(RingtoneManager.getRingtone(settings, picked).getTitle(settings), picker.getText().toString());
    }

    @Test
    public void writeToTheAuthorOffersTheMailAppsWithTheSubject() {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        // Registers an activity that accepts SENDTO with the mailto scheme, so the mail intent has
        // an app to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, sendTo);

        open(1);
        // Entry 1 starts a chooser wrapping a mailto message that carries the support subject.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", message.getDataString());
        assertEquals(settings.getString(R.string.georemider_support), message.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void removeAdsListsTheStoreItemsAndOnlyAPurchaseTurnsAdsOff() throws Exception {
        // Entry 3 opens the list of purchasable items.
        AlertDialog dialog = open(3);
        ListView items = dialog.findViewById(R.id.lvDialogDonate);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            names.add(((TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.tvDonateName)).getText().toString());
        }
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(null);
        assertEquals(5, names.size());
        // The five names are already shown in sorted order.
        assertEquals(sorted, names);
        int gold = names.indexOf(settings.getString(R.string.adv_gold));
        assertEquals("$9.99", ((TextView) items.getAdapter().getView(gold, null, items).findViewById(R.id.tvDonatePrice)).getText().toString());

        // Tapping an item starts the purchase with request code 1001, and ads stay on until a
        // result arrives.
        items.performItemClick(null, gold, gold);
        assertEquals(1001, shadowOf(settings).getLastIntentSenderRequest().requestCode);
        assertFalse(prefs.isAdvertisingOff());

        // The purchase result names the bought product by productId inside JSON purchase data.
        Intent purchase = new Intent().putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("productId", "donate_gold").toString());
        // A successful result for that product shows the thank-you message and turns ads off.
        shadowOf(settings).callOnActivityResult(1001, Activity.RESULT_OK, purchase);
        assertEquals(settings.getString(R.string.thanks_gold), shadowOf(latestDialog()).getMessage().toString());
        assertTrue(prefs.isAdvertisingOff());
        // After the purchase a new Settings screen has only three entries, so entry 3 is gone.
        assertEquals(3, ((ListView) Robolectric.buildActivity(SettingsMain.class).setup().get()
                .findViewById(R.id.lvSettings)).getAdapter().getCount());
    }

    @Test
    public void removeAdsOfflineSaysThereIsNoInternet() {
        // With no active network, entry 3 shows the no-internet message instead of the item list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.disable_internet), shadowOf(open(3)).getMessage().toString());
    }
}
