/*
 * Builds a settings screen whose rows cover map type, contacting the author, the alarm sound and,
 * while ads are still on, ad removal; each row's id picks the dialog or action that opens when it
 * is tapped. On creation the activity binds to the Play billing service through mServiceConn. The
 * ad-removal row uses that binding to fetch prices for five fixed product ids, shows them sorted
 * by name and starts a purchase with request code 1001. The ringtone dialog opens the system
 * picker with request code 999. onActivityResult handles both codes: it saves the picked sound or,
 * after a successful purchase, records the product and turns ads off, with AppPreferences holding
 * all persisted choices.
 */
package geo.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import geo.reminder.adapters.AdapterDonate;
import geo.reminder.adapters.AdapterSettings;
import geo.reminder.objects.DonateInApp;
import geo.reminder.objects.SettingsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing binding lasts from onCreate to onDestroy; mService is null until onServiceConnected
 * runs and becomes null again after a disconnect.
 */
public class SettingsMain extends Activity {
    // Список пунктов настроек
    ArrayList<SettingsItem> listSettings = new ArrayList<SettingsItem>();
    /**
     * Set by initViews, which onCreate calls before an adapter is attached to it.
     */
    ListView lvSettings;
    // Кнопка для выбора звукового сигнала
    Button btnRingtonePicker;
    /**
     * Application context, used for adapters and AppPreferences; dialogs are built on the activity
     * itself, since AlertDialog.Builder needs an activity context.
     */
    Context context;
    // параметры приложения
    AppPreferences appPref;

    // InApp
    IInAppBillingService mService;
    /**
     * Both callbacks arrive asynchronously after bindService, so mService can still be null right
     * after onCreate returns.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Unbinds only when the connection has delivered a service.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Preferences are loaded before the list is built because isAdvertisingOff decides whether the
     * fourth row exists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        context = this.getApplicationContext();
        appPref = AppPreferences.getInstance(context);

        inApp();

        initViews();

        // Заполняем настройки
        listSettings.clear();
        listSettings.add(new SettingsItem(getString(R.string.type_map), getString(R.string.select_map_type), 0));
        listSettings.add(new SettingsItem(getString(R.string.send_author), getString(R.string.send_author_info), 1));
        listSettings.add(new SettingsItem(getString(R.string.setting_ringtone), getString(R.string.setting_ringtone_select), 2));
        // The list holds three or four rows, but each row keeps a fixed id, so the click handler
        // below still works when the ad row is absent.
        if (!appPref.isAdvertisingOff()) {
            listSettings.add(new SettingsItem(getString(R.string.advertising_delete), getString(R.string.click_to_set), 3));
        }

        // адаптер для списка настроек
        AdapterSettings adapter = new AdapterSettings(context, R.layout.settings_item, listSettings);
        // Устанавливаем наш Адаптер
        lvSettings.setAdapter(adapter);

        lvSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the row's id, not its position: tapping position 2 reads the item
                // with id 2 and opens settingsRingtone.
                switch (listSettings.get(position).getId()) {
                    case 0:
                        settingTypeMap();
                        break;
                    case 1:
                        sendAuthor();
                        break;
                    case 2:
                        settingsRingtone();
                        break;
                    case 3:
                        settingsAdvertising();
                        break;
                }
            }
        });

    }

    // Запуск связи с сервисом InApps
    private void inApp() {
        // bindService rejects implicit service intents on newer Android versions, so setPackage
        // names the Play Store package explicitly.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the result reaches mServiceConn later,
        // not this call.
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    private void settingsDonate() {
        // Список пожертвований
        ArrayList<DonateInApp> listDonate = new ArrayList<>();
    }

    // Окно настройки рекламы
    private void settingsAdvertising() {
        // Список пожертвований
        ArrayList<DonateInApp> listDonate = new ArrayList<>();

        // Five product ids are queried; their order here does not matter because
        // showDialogAdverPrice sorts the results by name.
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("econom");
        skuList.add("start");
        skuList.add("donate");
        skuList.add("donate_premium");
        skuList.add("donate_gold");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            // Billing API version 3 with type "inapp"; the returned bundle carries RESPONSE_CODE
            // and, on success, DETAILS_LIST with one JSON string per product.
            Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            // Zero is the billing OK code; any other code leaves listDonate empty, and the dialog
            // is still shown with no entries.
            if (response == 0) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                // Each entry gives productId and price, the price being a display string already
                // formatted by the store.
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");

                    // Each known id gets its own title, description and icon; an id outside the
                    // five is dropped.
                    if (sku.equals("donate")) {

                        listDonate.add(new DonateInApp(sku, price, getString(R.string.adv_donate_double), getString(R.string.adv_donate_double_desc), R.drawable.donate));
                    }

                    if (sku.equals("econom")) {
                        listDonate.add(new DonateInApp(sku, price, getString(R.string.adv_econom), getString(R.string.adv_econom_desc), R.drawable.econom));
                    }

                    if (sku.equals("start")) {
                        listDonate.add(new DonateInApp(sku, price, getString(R.string.adv_donate), getString(R.string.adv_donate_desc), R.drawable.start));
                    }

                    if (sku.equals("donate_premium")) {
                        listDonate.add(new DonateInApp(sku, price, getString(R.string.adv_premium), getString(R.string.adv_premium_desc), R.drawable.donate_premium));
                    }

                    if (sku.equals("donate_gold")) {
                        listDonate.add(new DonateInApp(sku, price, getString(R.string.adv_gold), getString(R.string.adv_gold_desc), R.drawable.donate_gold));
                    }


                }
            }


        } catch (RemoteException e) {
            // After either exception the method continues, showing whatever entries were collected
            // before the failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on success and on failure alike, so the user always gets a dialog.
        showDialogAdverPrice(listDonate);
    }

    /**
     * Sorts the offers, builds their list view and then shows either the price dialog or an
     * offline notice.
     */
    private void showDialogAdverPrice(ArrayList<DonateInApp> listDonate) {

        // Сортируем по алфавиту
        Collections.sort(listDonate, new CustomComparator());
        // адаптер для списка покупок
        final AdapterDonate adapter = new AdapterDonate(context, R.layout.item_donate, listDonate);

        // Inflated with a null root because the dialog, not an activity layout, hosts this view.
        View view = getLayoutInflater().inflate(R.layout.donate_layout, null);
        TextView tvDialogTitle = (TextView) view.findViewById(R.id.tvDialogDonateTitle);
        ListView lvDialogDonate = (ListView) view.findViewById(R.id.lvDialogDonate);

        lvDialogDonate.setAdapter(adapter);

        // Обработчик нажатия в списке
        lvDialogDonate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes the same sorted listDonate that backs the adapter, so
                    // the tapped row's product id is bought; the final string goes in as the
                    // developer payload argument.
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            listDonate.get(position).getIdDonate(), "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Hands the Play purchase screen to the system; its result returns to
                    // onActivityResult under code 1001, and the three zeros are the flag mask,
                    // flag values and extra flags.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Any other failure, including a bundle without BUY_INTENT that makes
                    // pendingIntent null, is only logged and the tap does nothing visible.
                    e.printStackTrace();
                }
            }
        });

        // Проверка интернета
        if (isOnline()) {
            // The price dialog is shown only when a network is connected; otherwise the prepared
            // list is discarded and a message is shown instead.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // Настраиваем диалог
            alertDialog.setView(view);
            // Создаем диалог
            AlertDialog adAdverPrice = alertDialog.create();
            // И показываем его
            adAdverPrice.show();
        } else {
            // диалог
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // Настраиваем сообщение
            adb.setMessage(getString(R.string.disable_internet));
            // И кнопку
            adb.setPositiveButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                // Empty on purpose: AlertDialog closes itself when a button is pressed.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Создаем диалог
            AlertDialog ad = adb.create();
            // И показываем его
            ad.show();
        }
    }

    // Метод проверка подключения к интернету
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active, so the result is true only
        // for an existing, connected network.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo != null && nInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // Окно настройки СИГНАЛА
    private void settingsRingtone() {

        // Настраиваем диалог
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        // Создаем View для выбора сигнала
        View view = getLayoutInflater().inflate(R.layout.ringtone_picker, null);
        // The radio button is set from the stored preference before the listener is attached, so
        // this initial check writes nothing back.
        RadioGroup rgRingtone = (RadioGroup) view.findViewById(R.id.rgRingtone);
        // The field is reassigned each time the dialog opens, so setButtonTextRingtone called from
        // onActivityResult updates the button of the latest dialog.
        btnRingtonePicker = (Button) view.findViewById(R.id.btnRingtonePicker);
        setButtonTextRingtone();

        // В зависимости от выбранного сигнала, устанавливаем на переключатель выбор сигнала - стандартный или свой
        if (appPref.isDefaultRingtone()) {
            rgRingtone.check(R.id.rbDefault);
            // Default sound: picker disabled with style 1 and black text; the custom branch uses
            // the opposite pair, and the listener below repeats both pairs.
            btnRingtonePicker.setEnabled(false);
            btnRingtonePicker.setBackgroundResource(R.drawable.btn_blue_1);
            btnRingtonePicker.setTextColor(Color.BLACK);
        } else {
            rgRingtone.check(R.id.rbCustom);
            btnRingtonePicker.setEnabled(true);
            btnRingtonePicker.setBackgroundResource(R.drawable.btn_blue_2);
            btnRingtonePicker.setTextColor(Color.WHITE);
        }

        // Обработчик переключателя СТАНДАТРНЫЙ - СВОЙ
        rgRingtone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch is saved at once; the dialog has no OK button, so closing it keeps
                // whatever was chosen.
                switch (checkedId) {
                    case R.id.rbDefault:
                        rgRingtone.check(R.id.rbDefault);
                        btnRingtonePicker.setEnabled(false);
                        btnRingtonePicker.setBackgroundResource(R.drawable.btn_blue_1);
                        btnRingtonePicker.setTextColor(Color.BLACK);
                        appPref.setIsDefaultRingtone(true);
                        break;
                    case R.id.rbCustom:
                        rgRingtone.check(R.id.rbCustom);
                        btnRingtonePicker.setEnabled(true);
                        btnRingtonePicker.setBackgroundResource(R.drawable.btn_blue_2);
                        btnRingtonePicker.setTextColor(Color.WHITE);
                        appPref.setIsDefaultRingtone(false);
                        break;
                }
            }
        });

        // Обработчик нажатия на кнопку выбора своего сигнала
        btnRingtonePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker preselects the saved sound, hides "silent", offers the system default
                // and lists every sound type; request code 999 ties the result back to this
                // button.
                Uri currenturi = appPref.getCurrentRingtone();
                Intent intentRingtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currenturi);
                intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ringtone));
                intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intentRingtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                startActivityForResult(intentRingtone, 999);
            }
        });

        adb.setView(view);
        // Создаем диалог
        AlertDialog alertTypeMap = adb.create();
        // И показываем его
        alertTypeMap.show();
    }

    // Метод устанавливающий на кнопку текущий выбранный сигнал
    private void setButtonTextRingtone() {
        Ringtone r = RingtoneManager.getRingtone(this, appPref.getCurrentRingtone());
        // A phone with no alarm sound has no ringtone to name, so the button asks for one.
        String name = r == null ? getString(R.string.select_ringtone) : r.getTitle(this);
        btnRingtonePicker.setText(name);
    }

    // обработка результата выбора сигнала и покупки
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked sound is stored only on RESULT_OK with a non-null URI; otherwise the saved
        // sound and the button text stay as they were.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                appPref.setCurrentRingtone(uri);
                setButtonTextRingtone();
            }
        }

        // On RESULT_OK the purchase JSON's productId picks the thanks text and ads are then
        // switched off; if the JSON cannot be read, neither step happens.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    // Вытаскиваем id покупки
                    String sku = jo.getString("productId");
                    // Показать диалог спасибо
                    openThanksDialog(sku);
                    // Отключить рекламу в приложении
                    appPref.setAdvertisingOff(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The superclass is called after both cases are handled, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Показать диалог спасибо
    private void openThanksDialog(String sku) {
        // Stays empty for an id outside the five, so the dialog shows only its title, while the id
        // is still saved below.
        String thanks = "";

        // В зависимости от покупки показываем определнное окно
        if (sku.equals("econom")) {
            thanks = getString(R.string.thanks_econom);
        } else if (sku.equals("start")) {
            thanks = getString(R.string.thanks_donate);
        } else if (sku.equals("donate")) {
            thanks = getString(R.string.thanks_donate_double);
        } else if (sku.equals("donate_premium")) {
            thanks = getString(R.string.thanks_premium);
        } else if (sku.equals("donate_gold")) {
            thanks = getString(R.string.thanks_gold);
        }

        // Saved for every product, including ids without their own thanks text.
        appPref.setDonateStatus(sku);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.advertising_disable));
        adb.setMessage(thanks);
        adb.setPositiveButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Создаем диалог
        AlertDialog adThanks = adb.create();
        // И показываем его
        adThanks.show();
    }

    // Окно настройки типа отображения карты
    private void settingTypeMap() {
        // Заполняем все возможные виды карты из Resource
        String[] listTypeMap = getResources().getStringArray(R.array.map_type);
        // Stored types 1 to 4 map to list positions 0 to 3; for example, stored 3 preselects
        // position 2, and any other stored value falls to position 0.
        int nowMapSelection = 0;
        final ArrayAdapter adapterLabels = new ArrayAdapter(context, R.layout.single_choise, listTypeMap);
        // Сохранённый тип карты -> позиция в списке
        switch (appPref.getMapType()) {
            case 1:
                nowMapSelection = 0;
                break;
            case 2:
                nowMapSelection = 1;
                break;
            case 3:
                nowMapSelection = 2;
                break;
            case 4:
                nowMapSelection = 3;
                break;
            default:
                break;
        }

        // Создаем диалоговое окно
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_map_type))
                .setSingleChoiceItems(listTypeMap, nowMapSelection, new DialogInterface.OnClickListener() {
                    // Saves on every tap as which + 1, the reverse of the switch above, so
                    // position 1 stores type 2; since saving happens here, Cancel does not undo a
                    // choice.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Сохраняем выбранный тип
                        appPref.setMapType(which + 1);
                    }
                })
                .setPositiveButton(getString(R.string.ok_caps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();

    }

    // Метод запускает окно отсылки сообщения автору
    private void sendAuthor() {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the subject is filled
        // in from resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.setData(Uri.parse("mailto:support@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.georemider_support));

        // Without this check, startActivity would throw when no app can send mail; in that case
        // nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.send_message)));
        }


    }

    /**
     * Must run before onCreate sets the adapter, since lvSettings is null until this lookup.
     */
    private void initViews() {
        lvSettings = (ListView) findViewById(R.id.lvSettings); // список настроек
    }

    // Сортировка покупок по алфавиту
    public class CustomComparator implements Comparator<DonateInApp> {
        @Override
        public int compare(DonateInApp o1, DonateInApp o2) {
            // String.compareTo is case-sensitive and compares UTF-16 code units, so "Zed" sorts
            // before "apple".
            return o1.getName().compareTo(o2.getName());
        }
    }
}
