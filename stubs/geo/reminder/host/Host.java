package geo.reminder.host;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.StoreBillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone around the app, with Robolectric as its Android host: what a phone has
 * before the app starts (the store's billing service, bound for
 * "com.android.vending.billing.InAppBillingService.BIND", and a default alarm sound), and the
 * part of the phone that runs the services the app starts.
 */
public class Host {

    public static void install(Application app) {
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put("econom", "$0.99");
        prices.put("start", "$1.99");
        prices.put("donate", "$2.99");
        prices.put("donate_premium", "$4.99");
        prices.put("donate_gold", "$9.99");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new StoreBillingStandIn(app, prices));
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT,
                addSound(app, "content://media/internal/audio/media/10").toString());
    }

    /** Puts a playable sound on the phone at this address. */
    public static Uri addSound(Application app, String address) {
        Uri sound = Uri.parse(address);
        // Every sound added here lasts 1000 ms and prepares without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return sound;
    }

    /**
     * Runs each service that the app has started since the last call, as a phone would; the work
     * of an IntentService runs on this thread.
     */
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().get();
            if (service instanceof IntentService) {
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(service, intent);
            } else {
                // Flags are always 0 and startId always 1, unlike a phone, which numbers each
                // start.
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
