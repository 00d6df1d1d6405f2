/*
 * Main screen that shows the stored markers both as pins on a Google map and as rows in a list
 * beneath it. showMarkers rebuilds both views from DatabaseHelper on every resume and after any
 * save, delete or filter change. A long press on the map asks for a marker type, then the shared
 * title, radius and notification dialog fills a new MarkerEvent that is stored on save. Taps on a
 * pin or a row go through openMarker: reminders get a delete-or-edit dialog, and shopping lists
 * start ActivityShoppingList. onCreate also reloads the product catalogue when the stored app
 * status is not current, asks for privacy acceptance and location permission, and can open a
 * reminder named by the launch intent's "action" and "geofence_id" extras.
 */
package geo.reminder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import geo.reminder.adapters.AdapterApps;
import geo.reminder.geofence.MarkerEvent;
import geo.reminder.other.ItemApp;
import geo.reminder.shoplist.ActivityShoppingList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Главный экран: карта с маркерами и тот же список маркеров под ней.
 * Долгое нажатие на карту создаёт список покупок или напоминание.
 */
public class MainActivity extends Activity {

    //действие, с которым открывают экран из уведомления (маркер - в "geofence_id")
    public enum Action implements Serializable {
        /**
         * onCreate shows the reminder's delete-or-edit dialog for this value.
         */
        OPEN_REMINDER,
        /**
         * Any action other than OPEN_REMINDER skips the first dialog and opens the edit dialog
         * directly with isNew false.
         */
        OPEN_REMINDER_SET
    }

    /**
     * Options menu item ids. onCreateOptionsMenu adds the items in this order, so they sit at menu
     * positions 0 to 3, and onOptionsItemSelected switches on these ids.
     */
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_FILTER_SHOP_LIST = 2;
    private static final int MENU_FILTER_REMINDER = 3;
    private static final int MENU_OUR_APPS = 4;

    /**
     * Singletons taken from the application context in onCreate, so they are shared with every
     * other screen.
     */
    AppPreferences appPref;
    DatabaseHelper dbHelper;
    /**
     * Obtained from the layout's MapView in onCreate; onResume and showMarkers assume it is
     * already set.
     */
    GoogleMap map;
    /**
     * Backing list for adapterMarkers. showMarkers refills this same instance in place, so the
     * adapter keeps a valid reference and a row position indexes straight into it.
     */
    ArrayList<MarkerEvent> listMarkers = new ArrayList<>();
    AdapterListMarker adapterMarkers;
    /**
     * Never below 1, because the seek bar listener clamps it. The save button reads it, so this
     * field only ever tracks the most recently built dialog.
     */
    int nowPosition = 0; //позиция seekbar радиуса в открытом диалоге

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appPref = AppPreferences.getInstance(getApplicationContext());
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());

        //первый запуск или обновление - загружаем каталог продуктов
        if (appPref.getAppStatus() != AppPreferences.APP_CURRENT) {
            dbHelper.updateCategoryTable();
            appPref.setAppVersionCurrent();
        }

        map = ((MapView) findViewById(R.id.mapView)).getMap();
        // Reopens at the last camera target saved by the listener below, at zoom 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(appPref.getLastLocation(), 12));
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // Stores every camera move, so the next start restores the view the user left.
                appPref.setLastlocation(position.target);
            }
        });
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                openDialogChooseType(point);
            }
        });
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A map Marker carries no id, so the stored marker is found by its position.
                // Returning true consumes the click, which suppresses the map's default marker
                // handling.
                openMarker(dbHelper.getMarker(dbHelper.getIdMarkerByLatLng(marker.getPosition())));
                return true;
            }
        });

        ListView lvMarkers = (ListView) findViewById(R.id.lvMarkers);
        // The empty view replaces the list whenever the adapter has no rows, for example when both
        // filters hide every marker.
        lvMarkers.setEmptyView(findViewById(R.id.tvMarkersEmpty));
        adapterMarkers = new AdapterListMarker(this, R.layout.item_marker, listMarkers);
        lvMarkers.setAdapter(adapterMarkers);
        lvMarkers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position matches listMarkers because the adapter is built on that same
                // list.
                openMarker(listMarkers.get(position));
            }
        });

        if (!appPref.isPrivacyAccept()) {
            // The dialog cannot be cancelled, so accepting is the only way to close it. It appears
            // on each start until the flag is saved.
            new AlertDialog.Builder(this).setTitle(R.string.privacy_title).setMessage(R.string.privacy_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appPref.setPrivacyAcceptTrue();
                        }
                    }).show();
        }
        if (!appPref.isEnabledLocationPermission(this)) {
            // This request is repeated on every start while fine location is not granted.
            requestPermissions(new String[]{appPref.PERMISSION_ACCESS_FINE_LOCATION}, 0);
        }

        //открыт из уведомления напоминания
        Action action = (Action) getIntent().getSerializableExtra("action");
        // A dialog opens only when both the action and a stored marker are present. A plain
        // launch, or an id that matches no marker, just shows the map.
        MarkerEvent reminder = dbHelper.getMarker(getIntent().getStringExtra("geofence_id"));
        if (action != null && reminder != null) {
            if (action == Action.OPEN_REMINDER) {
                openDialogReminder(reminder);
            } else {
                openDialogMarker(reminder, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //тип карты и маркеры могли измениться в настройках или в списке покупок
        map.setMapType(appPref.getMapType());
        showMarkers();
    }

    //маркеры на карте и в списке, по выбранным фильтрам
    private void showMarkers() {
        // getListMarker applies the saved type filters. Clearing both the list and the map before
        // re-adding avoids duplicate pins, and it keeps pin order equal to row order.
        listMarkers.clear();
        listMarkers.addAll(dbHelper.getListMarker());
        map.clear();
        for (MarkerEvent marker : listMarkers) {
            map.addMarker(new MarkerOptions().position(new LatLng(marker.getLat(), marker.getLng())).title(marker.getTitle()));
        }
        // The adapter must be told after listMarkers changes, or the list keeps drawing stale
        // rows.
        adapterMarkers.notifyDataSetChanged();
    }

    //список покупок открывается в своём окне, напоминание - в диалоге
    private void openMarker(MarkerEvent marker) {
        // The lookup from a map pin can return null, for example when no stored marker matches the
        // pin position. The tap is then ignored.
        if (marker == null) {
            return;
        }
        // Every type other than TYPE_REMINDERS is handled as a shopping list.
        if (marker.getType() == MarkerEvent.TYPE_REMINDERS) {
            openDialogReminder(marker);
        } else {
            Intent intent = new Intent(this, ActivityShoppingList.class);
            intent.putExtra(ActivityShoppingList.MARKER_UID, marker.getMarkerId());
            startActivity(intent);
        }
    }

    //выбор типа нового маркера
    private void openDialogChooseType(final LatLng point) {
        // Item index 0 is a shopping list and index 1 is a reminder; the mapping to the marker
        // type follows this order.
        String[] types = {getString(R.string.shop_list), getString(R.string.reminder)};
        new AlertDialog.Builder(this).setTitle(R.string.choose_marker_type)
                .setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MarkerEvent marker = new MarkerEvent();
                        marker.setType(which == 0 ? MarkerEvent.TYPE_SHOP_LIST : MarkerEvent.TYPE_REMINDERS);
                        marker.setLat(point.latitude);
                        marker.setLng(point.longitude);
                        // The marker has only a type and coordinates at this point. Nothing
                        // reaches the database until the dialog's save button passes validation.
                        openDialogMarker(marker, true);
                    }
                }).show();
    }

    //диалог названия, радиуса и оповещений: создание нового маркера или изменение старого
    private void openDialogMarker(final MarkerEvent marker, final boolean isNew) {
        // One layout serves both marker types, for creating a marker and for editing one.
        View view = getLayoutInflater().inflate(R.layout.dialog_new_shopping_list, null);
        final EditText etTitle = (EditText) view.findViewById(R.id.etNewShopppingListTitle);
        SeekBar sbRadiusNotification = (SeekBar) view.findViewById(R.id.sbRadiusNotification);
        final TextView tvRadiusNotificationInfo = (TextView) view.findViewById(R.id.tvRadiusNotificationInfo);
        final Switch swEnter = (Switch) view.findViewById(R.id.swDialogShopListNotifEnter);
        final Switch swExit = (Switch) view.findViewById(R.id.swDialogShopListNotifExit);
        TextView tvbtnCreate = (TextView) view.findViewById(R.id.tvbtnCreateNewShoppingList);
        // A new marker keeps the layout's default title and switch states.
        if (!isNew) {
            etTitle.setText(marker.getTitle());
            swEnter.setChecked(marker.isNotifyEnter());
            swExit.setChecked(marker.isNotifyExit());
            tvbtnCreate.setText(R.string.save);
        }
        // The dialog is created here but shown only at the end, so the save listener can capture
        // it and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();

        sbRadiusNotification.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is clamped to position 1, the smallest radius, which is 100 m.
                nowPosition = Math.max(progress, 1);
                int metres = appPref.getAreaByPosition(nowPosition);
                // Whole kilometres are shown in km and anything else in metres. For example, 3000
                // displays as 3 km, while 2500 displays as 2500 m.
                tvRadiusNotificationInfo.setText(getString(R.string.radius_notification) + ": " + (metres % 1000 == 0
                        ? metres / 1000 + " " + getString(R.string.km) : metres + " " + getString(R.string.metrs)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //как в списке покупок: сначала 6, чтобы слушатель сработал и для сохранённой позиции
        sbRadiusNotification.setProgress(6);
        // New markers start at position 5, which is 500 m. An area that is not on the scale maps
        // to position 0; because that differs from 6, the listener fires and clamps it to 1.
        sbRadiusNotification.setProgress(isNew ? 5 : appPref.getPositionByArea(marker.getArea()));

        tvbtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title shorter than 2 characters shows a toast and keeps the dialog open, and
                // nothing is saved.
                if (etTitle.getText().length() < 2) {
                    Toast.makeText(getApplicationContext(), R.string.input_two_char_min, Toast.LENGTH_LONG).show();
                    return;
                }
                marker.setTitle(etTitle.getText().toString());
                // The radius comes from nowPosition, not from the seek bar itself, so the clamp to
                // 1 also applies to the saved value.
                marker.setArea(appPref.getAreaByPosition(nowPosition));
                marker.setNotifyEnter(swEnter.isChecked());
                marker.setNotifyExit(swExit.isChecked());
                // The date is stamped in milliseconds on every save, for both create and edit.
                marker.setDate(new Date().getTime());
                if (isNew) {
                    dbHelper.createNewMarker(marker);
                } else {
                    dbHelper.updateMarker(marker);
                }
                // The map and list are refreshed before the dialog closes so the new or changed
                // marker shows immediately.
                showMarkers();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //диалог напоминания: удалить или изменить
    private void openDialogReminder(final MarkerEvent marker) {
        new AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage(marker.getTitle())
                .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reminder is deleted by its coordinates rather than by its id.
                        dbHelper.deleteMarkerByLatLng(new LatLng(marker.getLat(), marker.getLng()));
                        showMarkers();
                    }
                })
                .setPositiveButton(R.string.edit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same MarkerEvent is passed on with isNew false, so the save goes to
                        // updateMarker for the stored marker.
                        openDialogMarker(marker, false);
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every item uses group 0 and order 0, so items keep the order in which they are added.
        menu.add(0, MENU_SETTINGS, 0, R.string.settings);
        // The check mark starts from the stored filter flag. A checked item means that marker type
        // is shown.
        menu.add(0, MENU_FILTER_SHOP_LIST, 0, R.string.filter_shop_lists).setCheckable(true)
                .setChecked(appPref.getFilterIsUsed(AppPreferences.FILTER_SHOP_LIST));
        menu.add(0, MENU_FILTER_REMINDER, 0, R.string.filter_reminders).setCheckable(true)
                .setChecked(appPref.getFilterIsUsed(AppPreferences.FILTER_REMINDER));
        menu.add(0, MENU_OUR_APPS, 0, R.string.our_apps);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                startActivity(new Intent(this, SettingsMain.class));
                break;
            case MENU_FILTER_SHOP_LIST:
            case MENU_FILTER_REMINDER:
                // Checkable menu items do not toggle themselves, so the new state is set here
                // first and then saved under the matching filter key.
                item.setChecked(!item.isChecked());
                appPref.setFilterMarkerType(item.getItemId() == MENU_FILTER_SHOP_LIST
                        ? AppPreferences.FILTER_SHOP_LIST : AppPreferences.FILTER_REMINDER, item.isChecked());
                showMarkers();
                break;
            case MENU_OUR_APPS:
                openDialogOurApps();
                break;
        }
        // True is returned for every id, including ones not handled in the switch.
        return true;
    }

    //наши приложения, нажатие открывает страницу приложения в магазине
    private void openDialogOurApps() {
        final ArrayList<ItemApp> listApps = new ArrayList<>();
        // The list order here fixes which entry a tap index refers to in the click handler below.
        listApps.add(new ItemApp(this, ItemApp.ONE_PIC_MANY_WORD));
        listApps.add(new ItemApp(this, ItemApp.FLASH_ON_CALL));
        listApps.add(new ItemApp(this, ItemApp.TWO_PIC_ONE_WORD));
        new AlertDialog.Builder(this).setTitle(R.string.our_apps)
                .setAdapter(new AdapterApps(this, R.layout.item_app, listApps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for the tapped entry's package id with an
                        // ACTION_VIEW intent.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + listApps.get(which).getPackageId())));
                    }
                }).show();
    }
}
