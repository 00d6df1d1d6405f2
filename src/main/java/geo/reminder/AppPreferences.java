package geo.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import geo.reminder.geofence.MarkerEvent;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the app settings. Every value is stored as a string in the
 * default shared preferences, and int values are parsed back on read.
 */
public class AppPreferences {

    public static final String APP_PREFERENCES = "mysettings";

    /**
     * The context passed on the first call is kept for the whole process, and later callers share
     * that instance.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        mContext = context;
    }

    private static AppPreferences instance;
    private static Context mContext;
    SharedPreferences.Editor editor;
    DatabaseHelper mHelper;
    SharedPreferences mSettings;

    // Переменные настроек приложения
    public static final String MAP_TYPE = "map_type";                               //тип отображения карты
    public static final String FILTER_REMINDER = "filter_reminder";                 //фильтр напоминание
    public static final String FILTER_SHOP_LIST = "filter_shop_list";               //фильтр список покупок
    public static final String LAST_LOCATION_LAT = "lastlocatinLat";
    public static final String LAST_LOCATION_LNG = "lastlocatinLng";
    public static final String IS_DEFAULT_RINGTONE = "advert_now_session";          //использование мелодии по умолчанию
    public static final String CURRENT_RINGTONE = "current_ringtone";               //текущая мелодия
    public static final String ADVERTISING_STATE = "advertising_state";             //состояние рекламы
    public static final String APP_VERSION = "appVersion";                          //последняя версия приложения, которая запускалась
    public static final String DONATE_STATUS = "donate_status";                     //была ли покупка в приложении
    public static final String PRIVACY_ACCEPT = "privacy_accept";                   //принята ли политика конфиденциальности

    public final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    public final static int CURRENT_VERSION = 15;
    public final static int APP_UPDATE = 120000;
    public final static int APP_NEW = 120001;
    public final static int APP_CURRENT = 120002;

    // метод получения настроек int параметр
    private int getSettings(String preferences, int intDefault) {
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // Ints are stored as strings, so a stored value that is not a number makes parseInt throw.
        return Integer.parseInt(mSettings.getString(preferences, "" + intDefault));

    }

    // метод получения настроек String параметр
    private String getSettings(String preferences, String strDefault) {
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        return mSettings.getString(preferences, strDefault);

    }

    // метод записи настроек в int параметр
    private void setSettings(String preferences, int intNumber) {
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        if (editor == null) {
            editor = mSettings.edit();
        }
        editor.putString(preferences, "" + intNumber);
        editor.apply();
    }

    // метод записи настроек в String параметр
    private void setSettings(String preferences, String strParam) {
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        if (editor == null) {
            editor = mSettings.edit();
        }
        editor.putString(preferences, strParam);
        editor.apply();
    }

    //возвращает статус приложения
    public int getAppStatus() {
        // A missing version reads as 0, which means a first run. A stored value equal to
        // CURRENT_VERSION means the current install. Any other value is reported as an update.
        int appVersionLocal = getSettings(APP_VERSION, 0);
        int resultVersion = APP_UPDATE;
        if (appVersionLocal == 0) {
            resultVersion = APP_NEW;
        } else if (appVersionLocal == CURRENT_VERSION) {
            resultVersion = APP_CURRENT;
        }
        return resultVersion;
    }

    //записывает текущую версию, следующий запуск - APP_CURRENT
    public void setAppVersionCurrent() {
        setSettings(APP_VERSION, CURRENT_VERSION);
    }

    //возвращает тип карты
    public int getMapType() {
        return getSettings(MAP_TYPE, 1);
    }

    //установка типа карты
    public void setMapType(int mapType) {
        setSettings(MAP_TYPE, mapType);
    }

    //возвращает список выбранных фильтров (100 - список покупок, 102 - напоминание)
    public ArrayList<Integer> getFiltersMarkerType() {
        ArrayList<Integer> listMarkerType = new ArrayList<>();

        if (getSettings(FILTER_SHOP_LIST, 1) == 1) {
            listMarkerType.add(MarkerEvent.TYPE_SHOP_LIST);
        }

        if (getSettings(FILTER_REMINDER, 1) == 1) {
            listMarkerType.add(MarkerEvent.TYPE_REMINDERS);
        }
        return listMarkerType;
    }

    //установка фильтра по типу маркеров, для отображения
    public void setFilterMarkerType(String filter, boolean isShow) {
        if (isShow) {
            setSettings(filter, 1);
        } else {
            setSettings(filter, 0);
        }
    }

    //метод возвращает состояние выбранного фильтра(типа маркера)
    public boolean getFilterIsUsed(String filter) {
        return getSettings(filter, 1) == 1;
    }

    //сохранение последней позиции на карте
    public void setLastlocation(LatLng latlng) {
        setSettings(LAST_LOCATION_LAT, String.valueOf(latlng.latitude));
        setSettings(LAST_LOCATION_LNG, String.valueOf(latlng.longitude));
    }

    //получение последней позиции на карте
    public LatLng getLastLocation() {
        // When no location has been saved yet, these fixed coordinates are used as the starting
        // map position.
        Double latitudeDouble = Double.parseDouble(getSettings(LAST_LOCATION_LAT, "55.759838"));
        Double longitudeDouble = Double.parseDouble(getSettings(LAST_LOCATION_LNG, "37.622882"));
        return new LatLng(latitudeDouble, longitudeDouble);
    }

    //метод выполняет перевод значения seekbar в метры
    public int getAreaByPosition(int position) {

        int resultmetr = 0;

        if (position < 26) {
            resultmetr = position * 100;
        } else if (position < 31) {
            resultmetr = 2500 + (position - 25) * 500;
        } else if (position < 36) {
            resultmetr = 5000 + (position - 30) * 1000;
        }
        return resultmetr;
    }

    //метод выполняет перевод метров в значение seekbar
    public int getPositionByArea(int area) {

        int nowArea = 0;
        int position = 0;

        while (nowArea != area) {
            position++;
            if (position < 26) {
                nowArea = nowArea + 100;
            } else if (position < 31) {
                nowArea = nowArea + 500;
            } else if (position < 36) {
                nowArea = nowArea + 1000;
            } else {
                position = 0;
                break;
            }
        }
        return position;
    }


    //метод возвращает, используется ли мелодия по умолчанию
    public boolean isDefaultRingtone() {
        return getSettings(IS_DEFAULT_RINGTONE, 1) == 1;
    }

    //метод устанавливает использование мелодии по умолчанию
    public void setIsDefaultRingtone(Boolean isDefault) {
        if (isDefault) setSettings(IS_DEFAULT_RINGTONE, 1);
        else setSettings(IS_DEFAULT_RINGTONE, 0);
    }

    //метод возвращает текущую мелодию
    public Uri getCurrentRingtone() {
        // The stored ringtone falls back to the default alarm ringtone URI, which is null when the
        // phone has none; that URI is read on every call, even when a ringtone has been saved.
        Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM);
        String savedRingtone = getSettings(CURRENT_RINGTONE, "");
        return savedRingtone.isEmpty() ? defaultRingtone : Uri.parse(savedRingtone);
    }

    //метод устанавливает текущую мелодию
    public void setCurrentRingtone(Uri uri) {
        setSettings(CURRENT_RINGTONE, uri.toString());
    }

    //метод возвращает, отключена ли реклама
    public boolean isAdvertisingOff() {
        // Advertising is treated as on unless the value 1 has been stored.
        return getSettings(ADVERTISING_STATE, 0) == 1;
    }

    //метод устанавливает отключение рекламы
    public void setAdvertisingOff(boolean isOff) {
        if (isOff) setSettings(ADVERTISING_STATE, 1);
        else setSettings(ADVERTISING_STATE, 0);
    }

    //метод сохраняет статус покупки
    public void setDonateStatus(String sku) {
        setSettings(DONATE_STATUS, sku);
    }

    //метод возвращает статус покупки
    public String getDonateStatus() {
        // An empty string means no purchase has been recorded.
        return getSettings(DONATE_STATUS, "");
    }

    //метод возвращает разрешен ли доступ к гео-локации
    public boolean isEnabledLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, PERMISSION_ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    //метод принятия политики конфиденциальности
    public void setPrivacyAcceptTrue() {
        setSettings(PRIVACY_ACCEPT, 1);
    }

    //метод чтения состояния уведомления о политики конфиденциальности
    public boolean isPrivacyAccept() {
        // Privacy is treated as not accepted until setPrivacyAcceptTrue stores 1. No method clears
        // it afterwards.
        return getSettings(PRIVACY_ACCEPT, 0) == 1;
    }
}
