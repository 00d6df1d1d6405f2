/*
 * Shows and edits the shopping list tied to one geofence marker, whose id arrives as an intent
 * extra. Without that extra, or when the database has no such marker, the activity finishes at
 * once. onCreate binds the views, then showShopList draws the title, radius and enter/exit icons
 * and fills listProducts from DatabaseHelper through updateShopList. Every edit path (tap, swipe,
 * the add and edit dialogs, the context menu, the list settings dialog) writes to the database
 * first and then reloads through updateShopList or showShopList. Nested adapters draw the product
 * rows, the unit and category spinners and the context menu, and an optional ad banner follows the
 * activity lifecycle.
 */
package geo.reminder.shoplist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.melnykov.fab.FloatingActionButton;

import geo.reminder.AppPreferences;
import geo.reminder.DatabaseHelper;
import geo.reminder.MainActivity;
import geo.reminder.R;
import geo.reminder.SettingsMain;
import geo.reminder.SwipeDetector;
import geo.reminder.geofence.MarkerEvent;
import geo.reminder.other.TestDevices;

import java.util.ArrayList;
import java.util.Date;

/**
 * Activity со списком покупок
 * ListView - сам список покупок - получает данные из DatabaseHelper (getListProducts)
 * DatabaseHelper - синглтон - получить по getInstance(getApplicationContext())
 * SwipeDetector - для определения направления свайпа
 */
public class ActivityShoppingList extends ActionBarActivity {

    //тайпфейсы для кастомных шрифтов
    Typeface typefaceRobotoCond, typefaceRobotoCondLight, typefaceCaligraphbold, typefaceRobotoBold,
            typefaceCalligraph, typefaceRobotoConLigItal, typefaceRobotoMedium, typefaceRobotoRegular;

    /**
     * Intent extra key whose string value is the marker id; onCreate reads it, and every database
     * call in this class passes the resulting mMarkerId.
     */
    public static final String MARKER_UID = "uid";

    /**
     * Stays empty until onCreate copies the extra; when the extra is missing the activity finishes
     * before any database call uses it.
     */
    String mMarkerId = "";
    /**
     * Loaded once from the database. The settings dialog changes this same object in place before
     * saving it, so a later showShopList reads the new values without another query.
     */
    MarkerEvent markerEvent;
    DatabaseHelper dbHelper;
    /**
     * Built in showShopList over listProducts itself, so clearing and refilling that list,
     * followed by notifyDataSetChanged, redraws the rows.
     */
    ArrayAdapter<Product> adapterProduct;
    ListView lvShopList;
    TextView tvRadiusInfo, tvShopListTitle;
    LinearLayout llActionBar, llAdMob, llTitleShoppingList;
    SwipeDetector swipeDetector;
    ImageView ivBtnFullScreen, ivBtnContextMenu;
    /**
     * Seek bar position picked in the settings dialog. The seek bar listener writes it, never
     * below 1, and the save button turns it into a radius through AppPreferences.
     */
    int nowPosition = 0;
    AppPreferences appPref;
    ImageView ivEnterStatus;
    ImageView ivExitStatus;
    /**
     * Holds whichever add or edit product dialog was opened last; the buttons of both dialogs
     * close it through this field.
     */
    AlertDialog dialogAddProduct; //диалог для действий с продуктами
    Spinner spinnerUnit, spinnerEditUnit, spinnerTitleCategory, spinnerEditTitleCategory;
    /**
     * Unit ids behind spinnerUnit, replaced by startNewProduct. Index i here matches item i of the
     * spinner, which is how a selected position becomes a unit id.
     */
    ArrayList<Integer> listSpinnerUnit = new ArrayList<>();
    /**
     * Category ids behind spinnerTitleCategory, paired by index with its items in the same way.
     */
    ArrayList<Integer> listSpinnerCategory = new ArrayList<>();
    /**
     * The same index pairing for the two edit dialog spinners, filled by startEditProduct.
     */
    ArrayList<Integer> listEditSpinnerUnit = new ArrayList<>();
    ArrayList<Integer> listEditSpinnerCategory = new ArrayList<>();
    /**
     * Rows now on screen. updateShopList refills it from the database, and item click positions
     * index into it directly.
     */
    ArrayList<Product> listProducts = new ArrayList<>();

    Dialog dialog; //диалог для редактирования списка покупок
    private AdView adView; //баннер для google рекламы


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        //скрываем ActionBar
        getSupportActionBar().hide();
        //настройки, в т.ч. флаг отключения рекламы
        appPref = AppPreferences.getInstance(getApplicationContext());

        // Created before the intent check, so onPause, onResume and onDestroy can call it even
        // when the activity finishes early or ads are off and the banner is never added to the
        // layout.
        adView = new AdView(this); //создаем основу рекламы google
        //создаем обрабочтки свайпов для ListView
        swipeDetector = new SwipeDetector();
        dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        //проверяем если ли в intent нужный extra для бинда
        if (getIntent().getExtras() != null && getIntent().getStringExtra(MARKER_UID) != null) {
            // Views must be found before showShopList writes into them, so initViews runs before
            // the marker is loaded.
            initViews();
            mMarkerId = getIntent().getStringExtra(MARKER_UID);
            markerEvent = dbHelper.getMarker(mMarkerId);
            //вдруг маркера нет - закрываем Activity
            if (markerEvent == null) {
                finish();
            } else {
                showShopList();
                // The banner is attached only when the advertising-off preference is false.
                if (!appPref.isAdvertisingOff()) {
                    showAdverFooter();
                }
            }

        } else finish();
    }


    //отображаем рекламу внизу экрана
    private void showAdverFooter() {
        // Puts the banner into the footer container, loads a request built by TestDevices and
        // shows a close icon. The close icon does not remove the ad; it opens a dialog that offers
        // a way to SettingsMain.
        llAdMob = (LinearLayout) findViewById(R.id.llAdMob);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);
        llAdMob.addView(adView);
        llAdMob.setVisibility(View.VISIBLE);
        //создаем рекламный запрос
        AdRequest adRequest = TestDevices.getAdRequestWithTestHash();
        //запускаем
        adView.loadAd(adRequest);
        //close adverstising
        ImageView ivBtnAdvClose = (ImageView) findViewById(R.id.ivBtnAdvClose);
        ivBtnAdvClose.setVisibility(View.VISIBLE);
        ivBtnAdvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel has an empty handler, so it only closes the dialog; the positive button
                // starts SettingsMain.
                new AlertDialog.Builder(ActivityShoppingList.this).setMessage(getString(R.string.advertising_clear_info)).setTitle(getString(R.string.advertising_disable)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(ActivityShoppingList.this, SettingsMain.class));
                    }
                }).create().show();
            }
        });
    }


    //показываем название, радиус оповещения и список покупок
    private void showShopList() {
        // Also called again after the settings dialog saves, which rebuilds the adapter and
        // reloads the products, so each step here has to work when repeated.
        tvShopListTitle.setText(markerEvent.getTitle());

        // When neither the enter nor the exit notification is on, both icons are hidden and a "do
        // not notify" text takes the place of the radius.
        if (markerEvent.isNotifyEnter() || markerEvent.isNotifyExit()) {

            //если кратно 1000 выводим в км, например 3км, иначе в метрах
            if (markerEvent.getArea() % 1000 == 0) {
                tvRadiusInfo.setText(markerEvent.getArea() / 1000 + " " + getResources().getString(R.string.km));
            } else
                tvRadiusInfo.setText(markerEvent.getArea() + " " + getResources().getString(R.string.met));
            //вывод состояния оповещения - вкл, выкл и т.д.
            if (markerEvent.isNotifyEnter()) {
                // Both icons are made visible in each branch because an earlier call may have
                // hidden them with GONE.
                ivEnterStatus.setVisibility(View.VISIBLE);
                ivEnterStatus.setImageResource(R.drawable.enter_on);
            } else {
                ivEnterStatus.setVisibility(View.VISIBLE);
                ivEnterStatus.setImageResource(R.drawable.enter_off);
            }
            if (markerEvent.isNotifyExit()) {
                ivExitStatus.setVisibility(View.VISIBLE);
                ivExitStatus.setImageResource(R.drawable.exit_on);
            } else {
                ivExitStatus.setVisibility(View.VISIBLE);
                ivExitStatus.setImageResource(R.drawable.exit_off);
            }
        } else {
            ivEnterStatus.setVisibility(View.GONE);
            ivExitStatus.setVisibility(View.GONE);
            tvRadiusInfo.setText(getResources().getString(R.string.do_not_notify));
        }
        // A fresh adapter is attached on every call. It wraps listProducts, which updateShopList
        // fills right after.
        adapterProduct = new MyAdapterListShop(getApplicationContext(), R.layout.item_list_product, listProducts);
        lvShopList.setAdapter(adapterProduct);
        updateShopList();
    }

    //обновляем все данные (например купили)
    public void updateShopList() {
        // Clears and refills the same list object instead of assigning a new one, because the
        // adapter holds a reference to it; a new list would leave the adapter drawing the old
        // rows.
        listProducts.clear();
        listProducts.addAll(dbHelper.getListProducts(mMarkerId));
        adapterProduct.notifyDataSetChanged();
        //событие клика по элементу (редактировать, отметить как купленый)
        lvShopList.setOnItemClickListener(listener);
        lvShopList.setOnTouchListener(swipeDetector);
    }

    /**
     * событие используется для разделения клика и свайпа
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (swipeDetector.swipeDetected()) {
                if (swipeDetector.getAction() == SwipeDetector.Action.RL) {
                    setBoughtProduct(listProducts.get(position));
                } else if (swipeDetector.getAction() == SwipeDetector.Action.LR) {
                    setBoughtProduct(listProducts.get(position));
                }
            } else {
                openDialogEditProduct(listProducts.get(position));
            }
        }

        // Writes the opposite of the current flag (1 marks bought, 0 clears it) for this marker
        // and product id, then reloads so the row takes its style from the database state.
        private void setBoughtProduct(Product product) {
            if (product.isBought())
                dbHelper.setBoughtProduct(0, mMarkerId, product.getIdProduct().toString());
            else {
                dbHelper.setBoughtProduct(1, mMarkerId, product.getIdProduct().toString());
            }
            updateShopList();
        }
    };

    private void initViews() {
        //кастомные шрифты
        typefaceRobotoCond = Typeface.createFromAsset(getAssets(), "RobotoCondRegular.ttf");
        typefaceRobotoCondLight = Typeface.createFromAsset(getAssets(), "RobotoCondLight.ttf");
        typefaceCaligraphbold = Typeface.createFromAsset(getAssets(), "Calligraph.ttf");
        typefaceRobotoBold = Typeface.createFromAsset(getAssets(), "RobotoBold.ttf");
        typefaceCalligraph = Typeface.createFromAsset(getAssets(), "Calligraphia-One.ttf");
        typefaceRobotoConLigItal = Typeface.createFromAsset(getAssets(), "RobotoCondensed-LightItalic.ttf");
        typefaceRobotoMedium = Typeface.createFromAsset(getAssets(), "RobotoMedium.ttf");
        typefaceRobotoRegular = Typeface.createFromAsset(getAssets(), "RobotoRegular.ttf");

        llTitleShoppingList = (LinearLayout) findViewById(R.id.llTitleShoppingList);
        //иниициализация всех вьюшек
        lvShopList = (ListView) findViewById(android.R.id.list);
        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        lvShopList.setEmptyView(emptyText);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Ties the floating button to list scrolling; tapping it opens the add product dialog.
        fab.attachToListView(lvShopList);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogAddProduct();
            }
        });
        tvRadiusInfo = (TextView) findViewById(R.id.tvRadiusInfo);
        tvShopListTitle = (TextView) findViewById(R.id.tvShopListTitle);
        ivBtnFullScreen = (ImageView) findViewById(R.id.ivBtnFullScreen);
        llActionBar = (LinearLayout) findViewById(R.id.llActionBar);
        ivBtnContextMenu = (ImageView) findViewById(R.id.ivBtnContextMenu);
        ivEnterStatus = (ImageView) findViewById(R.id.ivEnterStatus);
        ivExitStatus = (ImageView) findViewById(R.id.ivExitStatus);

        tvRadiusInfo.setTypeface(typefaceRobotoCondLight);
        tvShopListTitle.setTypeface(typefaceRobotoCond);
        //fullscreen
        ivBtnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llActionBar.setVisibility(View.GONE);
            }
        });
        //контекстное меню в самом списке
        ivBtnContextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogContextMenu();
            }
        });
        //редактировать список
        llTitleShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogEditShoplistMainInfo(markerEvent);
            }
        });
    }

    //контекстное меню списка
    protected void openDialogContextMenu() {
        // The order in which items are added below sets the which index in the click handler, so
        // inserting or reordering an item means renumbering the switch cases.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        ArrayList<ItemContextMenu> listContextMenu = new ArrayList<>();
        listContextMenu.add(new ItemContextMenu(getResources().getString(R.string.remove_erased), R.drawable.remove_erased));
        listContextMenu.add(new ItemContextMenu(getResources().getString(R.string.restore_erased), R.drawable.restore_erased));
        listContextMenu.add(new ItemContextMenu(getResources().getString(R.string.change_radius), R.drawable.radius_black));
        listContextMenu.add(new ItemContextMenu(getResources().getString(R.string.rename), R.drawable.ic_edit_black));
        listContextMenu.add(new ItemContextMenu(getResources().getString(R.string.delete_list), R.drawable.delete_list));
        //показываем адаптер
        ArrayAdapter<ItemContextMenu> adapterContextMenu = new AdapterContextMenu(getApplicationContext(), R.layout.item_shoplist_contextmenu, listContextMenu);
        adb.setAdapter(adapterContextMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: //удалить купленые продукты
                        dbHelper.deleteBoughtProduct(mMarkerId);
                        updateShopList();
                        break;
                    case 1: //восстановить удаленные продукты
                        dbHelper.restoreBoughtProduct(mMarkerId);
                        updateShopList();
                        break;
                    // Radius and rename share one case because the same dialog edits the title,
                    // the radius and both notification switches together.
                    case 2: //изменить радиус уведомления
                    case 3: //переименновать список покупок
                        openDialogEditShoplistMainInfo(markerEvent);
                        break;
                    case 4: //удаление листа покупок
                        // After the marker is deleted there is no list left to show, so control
                        // goes to MainActivity and this activity finishes.
                        dbHelper.deleteMarkerByMarkerId(mMarkerId);
                        Intent intent = new Intent(ActivityShoppingList.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alert = adb.create();
        alert.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * диалог редактирования продукта
     *
     * @param product редактируемый продукт
     */
    protected void openDialogEditProduct(final Product product) {
        // Fills the form from the product, wires autocomplete, and saves or deletes through
        // DatabaseHelper using the product's id and mMarkerId.
        AlertDialog.Builder dialogEditProductBuilder = new AlertDialog.Builder(this);
        //создание вниутреннего  << диалога >> на основе xml
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_product, null);
        //инициализация View ов
        final AutoCompleteTextView etEditTitleProduct = (AutoCompleteTextView) view.findViewById(R.id.etEditTitleProduct);
        final EditText etEditProductCount = (EditText) view.findViewById(R.id.etEditProductCount);
        final EditText etEditProductComment = (EditText) view.findViewById(R.id.etEditProductComment);
        spinnerEditTitleCategory = (Spinner) view.findViewById(R.id.spinnerEditTitleCategory);
        spinnerEditUnit = (Spinner) view.findViewById(R.id.spinnerEditUnit);
        TextView tvEditBtnSaveProduct = (TextView) view.findViewById(R.id.tvEditBtnSaveProduct);
        TextView tvEditBtnDelete = (TextView) view.findViewById(R.id.tvEditBtnDelete);

        //устанавливаем шрифты
        tvEditBtnSaveProduct.setTypeface(typefaceRobotoCond);
        tvEditBtnDelete.setTypeface(typefaceRobotoCond);

        // The title is set before the text watcher below is attached, so filling it in does not
        // trigger a category guess that would replace the stored category.
        etEditTitleProduct.setText(product.getTitle());

        // Float text such as "2.0" becomes "2", while "2.5" stays as it is. A count of 0 means no
        // amount, so the field is left empty instead of showing "0".
        String count = product.getCount() + "";
        if (count.endsWith(".0")) {
            count = count.replace(".0", "");
        }

        etEditProductCount.setText(count);
        if (product.getCount() == 0) {
            etEditProductCount.setText("");
        }
        etEditProductComment.setText(product.getComment());

        // The spinner adapters and id lists must exist before the two calls below look up the
        // product's category and unit by id.
        startEditProduct();
        //устанавливаем spinner категории и шт/кг/упак
        setSpinnerEditCategory(product.getCategory());
        setSpinnerEditUnit(product.getUnitProduct());


        //введем новый символ в edittext
        etEditTitleProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the text asks the database for a matching category and for
                // matching product names; an empty field skips both lookups.
                if (etEditTitleProduct.getText().length() > 0) {
                    //автоматически воводим в спинер категорий то что должно быть
                    setSpinnerEditCategory(etEditTitleProduct.getText().toString());
                    //что выходит из базы продуктов
                    ArrayList<String> listAutoComplete = dbHelper.getEqualsProducts(etEditTitleProduct.getText().toString());
                    String[] arrayAutocomplete = listAutoComplete.toArray(new String[listAutoComplete.size()]);
                    //обновляем
                    ArrayAdapter<String> adapterNew = new ArrayAdapter<>(getApplicationContext(), R.layout.dropdown_spinner, arrayAutocomplete);
                    etEditTitleProduct.setAdapter(adapterNew);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //нажатие на кнопку сохранить - сохраняет изменения продукта
        tvEditBtnSaveProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = etEditTitleProduct.getText().toString();
                //не является названием продукта
                if (title.length() < 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.input_two_char_min, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The new Product keeps the original's id and bought flag and takes everything
                    // else from the form, then replaces the stored row for that id.
                    Product editableProduct = new Product();
                    editableProduct.setIdProduct(product.getIdProduct());
                    editableProduct.setBought(product.isBought());
                    editableProduct.setComment(etEditProductComment.getText().toString());
                    editableProduct.setCount(parseCount(etEditProductCount));
                    // The first letter is upper-cased, so "milk" becomes "Milk". The length check
                    // above guarantees that charAt(0) exists.
                    editableProduct.setTitle(Character.toUpperCase(title.charAt(0)) + title.substring(1));
                    //выбор пользователя
                    editableProduct.setUnitProduct(listEditSpinnerUnit.get(spinnerEditUnit.getSelectedItemPosition()));
                    editableProduct.setCategory(listEditSpinnerCategory.get(spinnerEditTitleCategory.getSelectedItemPosition()));

                    //update любых изменений
                    dbHelper.updateProductByMarker(mMarkerId, editableProduct);
                    updateShopList();
                    dialogAddProduct.dismiss();
                }
            }
        });

        //если нажата кнопка в диалоге - удалить продукт
        tvEditBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by product id under this marker, reloads the list and closes the dialog.
                dbHelper.deleteProductByMarker(mMarkerId, product.getIdProduct().toString());
                updateShopList();
                dialogAddProduct.dismiss();
            }
        });
        dialogEditProductBuilder.setView(view); //устанавливаем вью на внутреннего
        dialogAddProduct = dialogEditProductBuilder.create();
        dialogAddProduct.show();
    }

    //количество из поля ввода: пустое поле или не число (например ".") - без количества, 0
    private float parseCount(EditText etCount) {
        try {
            // Float.parseFloat trims surrounding whitespace, so " 3 " gives 3.0. The list adapter
            // treats 0 as no amount.
            return Float.parseFloat(etCount.getText().toString());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Selects the spinner item whose unit id equals unitProduct. The Integer is unboxed, so values
     * are compared, not objects. With no match the selection stays as the adapter left it; with
     * duplicate ids the last match wins.
     */
    private void setSpinnerEditUnit(int unitProduct) {
        for (int i = 0; i < listEditSpinnerUnit.size(); i++) {
            if (listEditSpinnerUnit.get(i) == unitProduct) {
                spinnerEditUnit.setSelection(i);
            }
        }
    }

    /**
     * The same id lookup, for categories in the edit spinner.
     */
    private void setSpinnerEditCategory(int category) {
        for (int i = 0; i < listEditSpinnerCategory.size(); i++) {
            if (listEditSpinnerCategory.get(i) == category) {
                spinnerEditTitleCategory.setSelection(i);
            }
        }
    }

    //диалог добавения продукта к списку
    @SuppressLint("InflateParams")
    protected void openDialogAddProduct() {
        //создание диалога и получение его XML
        AlertDialog.Builder dialogAddProductBuilder = new AlertDialog.Builder(this);
        // Both buttons check the title and build a product in the same way. Save closes the
        // dialog, while save-and-add clears the fields, shows an "added" toast and returns focus
        // to the title for the next entry.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_new_product, null);
        //создание объектов layout-а\поиск View-ов
        final AutoCompleteTextView etTitleProduct = (AutoCompleteTextView) view.findViewById(R.id.etTitleProduct);
        final EditText etProductCount = (EditText) view.findViewById(R.id.etProductCount);
        final EditText etProductComment = (EditText) view.findViewById(R.id.etProductComment);
        spinnerTitleCategory = (Spinner) view.findViewById(R.id.spinnerTitleCategory);
        spinnerUnit = (Spinner) view.findViewById(R.id.spinnerUnit);
        TextView btnSaveProduct = (TextView) view.findViewById(R.id.tvBtnSaveProduct);
        TextView btnSaveAndAddProduct = (TextView) view.findViewById(R.id.tvBtnSaveAndAddProduct);
        //назначаем шрифты
        btnSaveProduct.setTypeface(typefaceRobotoCond);
        btnSaveAndAddProduct.setTypeface(typefaceRobotoCond);

        //event на ввод текста
        etTitleProduct.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same suggestion and category guess as in the edit dialog, applied to the add
                // dialog's spinner and id list.
                if (etTitleProduct.getText().length() > 0) {
                    //от введеной и сравненой с продуктами категории, ставим такой выбор в диалоге
                    setSpinnerCategory(etTitleProduct.getText().toString());
                    //получаем из базы предложение на основе введеной строки
                    ArrayList<String> listAutoComplete = dbHelper.getEqualsProducts(etTitleProduct.getText().toString());
                    String[] arrayAutocomplete = listAutoComplete.toArray(new String[listAutoComplete.size()]);
                    //всталяем все
                    ArrayAdapter<String> adapterNew = new ArrayAdapter<String>(getApplicationContext(), R.layout.dropdown_spinner, arrayAutocomplete);
                    etTitleProduct.setAdapter(adapterNew);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //кнпока сохранить
        btnSaveProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = etTitleProduct.getText().toString();

                //не является названием продукта
                if (title.length() < 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.input_two_char_min, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // A new product starts as not bought, and no id is set on it before the
                    // insert.
                    Product product = new Product();
                    product.setBought(false);
                    product.setComment(etProductComment.getText().toString());
                    product.setCount(parseCount(etProductCount));
                    product.setTitle(Character.toUpperCase(title.charAt(0)) + title.substring(1));
                    //юзер выбирает единицу и категорию продукта
                    product.setUnitProduct(listSpinnerUnit.get(spinnerUnit.getSelectedItemPosition()));
                    product.setCategory(listSpinnerCategory.get(spinnerTitleCategory.getSelectedItemPosition()));
                    //добавляем продукт
                    dbHelper.addProductByMarkerId(mMarkerId, product);
                    etTitleProduct.setText("");
                    etProductComment.setText("");
                    etProductCount.setText("");
                    updateShopList();
                    dialogAddProduct.dismiss();
                }
            }
        });

        //кнопка сохранить и добавить продукт
        btnSaveAndAddProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = etTitleProduct.getText().toString();

                //не является названием продукта
                if (title.length() < 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.input_two_char_min, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Product product = new Product();
                    product.setBought(false);
                    product.setComment(etProductComment.getText().toString());

                    product.setCount(parseCount(etProductCount));
                    product.setTitle(Character.toUpperCase(title.charAt(0)) + title.substring(1));

                    //юзер выбирает единицу и категорию продукта
                    product.setUnitProduct(listSpinnerUnit.get(spinnerUnit.getSelectedItemPosition()));
                    product.setCategory(listSpinnerCategory.get(spinnerTitleCategory.getSelectedItemPosition()));
                    //добавляем продукт
                    dbHelper.addProductByMarkerId(mMarkerId, product);

                    // The dialog stays open: the fields are reset so the next product starts
                    // blank, and the list behind the dialog is refreshed.
                    etTitleProduct.setText("");
                    etProductComment.setText("");
                    etProductCount.setText("");
                    updateShopList();
                    //сообщаем о добавлении
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.added, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    // Focus goes back to the title field so typing can continue at once.
                    etTitleProduct.requestFocus();
                    toast.show();
                }
            }
        });

        // Must run after the view is inflated, since the spinners come from it, and before the
        // dialog is shown, because the watcher and both save buttons read these spinners and their
        // id lists.
        startNewProduct(); //делаем адаптеры для спинера категорий и ед. изм
        dialogAddProductBuilder.setView(view); //устанавливаем вью на внутреннего
        dialogAddProduct = dialogAddProductBuilder.create();
        dialogAddProduct.show();
    }

    protected void setSpinnerCategory(String filter) {
        // Asks the database for the category id of the typed text and selects the spinner item
        // with that id; if no item matches, the current selection is kept.
        int categoryId = dbHelper.getCategoryProduct(filter);
        for (int i = 0; i < listSpinnerCategory.size(); i++) {
            if (listSpinnerCategory.get(i) == categoryId) {
                spinnerTitleCategory.setSelection(i);
            }
        }
    }

    /**
     * Counterpart of setSpinnerCategory for the edit dialog's spinner and list.
     */
    protected void setSpinnerEditCategory(String filter) {
        int categoryId = dbHelper.getCategoryProduct(filter);
        for (int i = 0; i < listEditSpinnerCategory.size(); i++) {
            if (listEditSpinnerCategory.get(i) == categoryId) {
                spinnerEditTitleCategory.setSelection(i);
            }
        }
    }

    /**
     * Builds fresh id lists and adapters for the spinners of the add dialog just inflated; each
     * opening of the dialog inflates new spinners, so this runs every time.
     */
    public void startNewProduct() {
        //спинер для выбора единицы измерения продукта
        listSpinnerUnit.clear();
        // The field now points to the new list, and this same object goes into the adapter, which
        // keeps positions and ids lined up for the save handlers.
        listSpinnerUnit = new ProductUnits(getApplicationContext()).getListUnits();
        Spinneradapter adapterSpinner = new Spinneradapter(getApplicationContext(), android.R.layout.simple_spinner_item, listSpinnerUnit);

        spinnerUnit.setAdapter(adapterSpinner);

        //спинер для выбора категории продукта
        listSpinnerCategory.clear();
        listSpinnerCategory = new ProductCategory().getListCategory();
        SpinneradapterCategory adapterSpinnerCategory = new SpinneradapterCategory(getApplicationContext(), android.R.layout.simple_spinner_item, listSpinnerCategory);
        spinnerTitleCategory.setAdapter(adapterSpinnerCategory);
    }

    /**
     * Edit dialog counterpart of startNewProduct. It must run after the edit view is inflated,
     * because the spinners it fills come from that view.
     */
    public void startEditProduct() {
        //спинер для выбора единицы измерения продукта
        listEditSpinnerUnit.clear();
        listEditSpinnerUnit = new ProductUnits(getApplicationContext()).getListUnits();
        Spinneradapter adapterSpinner = new Spinneradapter(getApplicationContext(), android.R.layout.simple_spinner_item, listEditSpinnerUnit);
        spinnerEditUnit.setAdapter(adapterSpinner);

        //спинер для выбора категории продукта
        listEditSpinnerCategory.clear();
        listEditSpinnerCategory = new ProductCategory().getListCategory();
        SpinneradapterCategory adapterSpinnerCategory = new SpinneradapterCategory(getApplicationContext(), android.R.layout.simple_spinner_item, listEditSpinnerCategory);
        spinnerEditTitleCategory.setAdapter(adapterSpinnerCategory);
    }

    /**
     * диалог изменения названия, радиуса и оповещений списка покупок
     */
    @SuppressLint("InflateParams")
    private void openDialogEditShoplistMainInfo(final MarkerEvent markerEventUpdate) {
        // Reuses the new list layout with its button relabelled Save. Changes are written into
        // markerEventUpdate, stored with updateMarker and shown by running showShopList again.
        AlertDialog.Builder adb = new AlertDialog.Builder(ActivityShoppingList.this);
        //используем вьюху диалога создания нового списка
        View view = getLayoutInflater().inflate(R.layout.dialog_new_shopping_list, null);
        //находим выюхи
        final EditText etUpdateShopListTitle = (EditText) view.findViewById(R.id.etNewShopppingListTitle);
        SeekBar sbRadiusNotification = (SeekBar) view.findViewById(R.id.sbRadiusNotification);
        TextView tvbtnCreateNewShoppingList = (TextView) view.findViewById(R.id.tvbtnCreateNewShoppingList);
        FrameLayout layout = (FrameLayout) view.findViewById(R.id.flMainDialog);
        final TextView tvRadiusNotificationInfo = (TextView) view.findViewById(R.id.tvRadiusNotificationInfo);
        final Switch swDialogShopListNotifEnter = (Switch) view.findViewById(R.id.swDialogShopListNotifEnter);
        final Switch swDialogShopListNotifExit = (Switch) view.findViewById(R.id.swDialogShopListNotifExit);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "RobotoCondRegular.ttf");
        etUpdateShopListTitle.setTypeface(typeface);
        tvRadiusNotificationInfo.setTypeface(typeface);
        tvbtnCreateNewShoppingList.setTypeface(typeface);

        etUpdateShopListTitle.setText(markerEventUpdate.getTitle());
        swDialogShopListNotifEnter.setChecked(markerEventUpdate.isNotifyEnter());
        swDialogShopListNotifExit.setChecked(markerEventUpdate.isNotifyExit());
        tvbtnCreateNewShoppingList.setText(getResources().getString(R.string.save));

        //кнопка сохранить нажата
        tvbtnCreateNewShoppingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title under two characters is rejected, as the message shown says.
                if (etUpdateShopListTitle.getText().length() < 2) {
                    Toast.makeText(ActivityShoppingList.this.getApplicationContext(),
                            getResources().getString(R.string.input_two_char_min), Toast.LENGTH_LONG).show();
                } else {
                    // nowPosition comes from the seek bar listener and is at least 1;
                    // AppPreferences turns it back into meters.
                    markerEventUpdate.setArea(appPref.getAreaByPosition(nowPosition));
                    markerEventUpdate.setNotifyEnter(swDialogShopListNotifEnter.isChecked());
                    markerEventUpdate.setNotifyExit(swDialogShopListNotifExit.isChecked());
                    // Stores the current time, in milliseconds, as the marker's date.
                    markerEventUpdate.setDate(new Date().getTime());
                    markerEventUpdate.setTitle(etUpdateShopListTitle.getText().toString());

                    dbHelper.updateMarker(markerEventUpdate);
                    showShopList();
                    // Closes the dialog through the dialog field, which
                    // openDialogEditShoplistMainInfo assigns below.
                    dialog.cancel();
                }
            }
        });

        //слушаем события измения seekbara (настройка радиуса уведомления)

        sbRadiusNotification.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 is raised to 1, so the smallest radius that can be chosen is the one
                // at position 1. The label uses km when the meters divide by 1000: 2000 gives "2
                // km", while 750 gives "750" and the meters string.
                nowPosition = progress;
                if (nowPosition == 0) nowPosition = 1;
                int resultmetr = appPref.getAreaByPosition(nowPosition);
                if (resultmetr % 1000 == 0)
                    tvRadiusNotificationInfo.setText(getResources().getString(R.string.radius_notification) + ": " +
                            resultmetr / 1000 + " " + getResources().getString(R.string.km));
                else
                    tvRadiusNotificationInfo.setText(getResources().getString(R.string.radius_notification) + ": " +
                            resultmetr + " " + getResources().getString(R.string.metrs));
            }
        });

        // The listener fires only when the progress changes. Setting 6 first makes the next call a
        // change whenever the stored position differs from 6, and that call fills nowPosition and
        // the label from the marker's area.
        sbRadiusNotification.setProgress(6);
        sbRadiusNotification.setProgress(appPref.getPositionByArea(markerEventUpdate.getArea()));

        adb.setView(view);
        dialog = adb.create();
        dialog.show();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused and resumed with the activity and destroyed with it; these calls
        // rely on adView having been created in onCreate.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
    }

    /**
     * Draws one product row, with a category header above the first item of each run of unbought
     * products and a strike-through style for bought ones.
     */
    public class MyAdapterListShop extends ArrayAdapter<Product> {

        private class DrawerHolder {
            TextView tvItemProductTitle;
            TextView tvItemProductComment;
            TextView tvItemProductCount;
            LinearLayout llItemProduct;
            TextView tvSeparatorCategory;
        }

        /**
         * Points at the list passed to the constructor, which is the activity's listProducts, and
         * hides the outer field of the same name.
         */
        private ArrayList<Product> listProducts = new ArrayList<Product>();
        private Context mContext;

        public MyAdapterListShop(Context context, int resource, ArrayList<Product> products) {
            super(context, resource, products);
            mContext = context;
            listProducts = products;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses convertView when it is given. The holder is filled on the first inflate and
            // kept in the tag, so recycled rows skip findViewById.
            View mConvertView = convertView;
            // holder pattern
            DrawerHolder holder = null;

            if (mConvertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mConvertView = inflater.inflate(R.layout.item_list_product, parent, false);
                holder = new DrawerHolder();
                holder.tvItemProductComment = (TextView) mConvertView.findViewById(R.id.tvItemProductComment);
                holder.tvItemProductTitle = (TextView) mConvertView.findViewById(R.id.tvItemProductTitle);
                holder.tvItemProductCount = (TextView) mConvertView.findViewById(R.id.tvItemProductCount);

                holder.llItemProduct = (LinearLayout) mConvertView.findViewById(R.id.llItemProduct);
                holder.tvSeparatorCategory = (TextView) mConvertView.findViewById(R.id.tvSeparatorCategory);

                holder.tvItemProductTitle.setTypeface(typefaceRobotoRegular);
                holder.tvSeparatorCategory.setTypeface(typefaceRobotoMedium);
                holder.tvItemProductCount.setTypeface(typefaceRobotoCond);
                holder.tvItemProductComment.setTypeface(typefaceRobotoCond);

                mConvertView.setTag(holder);
            } else {
                holder = (DrawerHolder) mConvertView.getTag();
            }
            // A recycled row may still carry a header or the bought colors of another product, so
            // the separator and text colors are reset before this product is styled.
            holder.tvSeparatorCategory.setVisibility(View.GONE);
            holder.tvItemProductTitle.setTextColor(Color.parseColor("#000000"));
            holder.tvItemProductCount.setTextColor(Color.parseColor("#939393"));
            holder.tvItemProductComment.setTextColor(Color.parseColor("#939393"));

            Product product = listProducts.get(position);

            //определение отображения разделителя категорий
            if (position == 0 && !product.isBought()) {
                holder.tvSeparatorCategory.setVisibility(View.VISIBLE);
                holder.tvSeparatorCategory.setText(new ProductCategory().getCategoryName(mContext, product.getCategory()));
            } else if (!product.isBought()) {
                if (product.getCategory() != listProducts.get(position - 1).getCategory()) {
                    holder.tvSeparatorCategory.setVisibility(View.VISIBLE);
                    holder.tvSeparatorCategory.setText(new ProductCategory().getCategoryName(mContext, product.getCategory()));
                }
            }

            // A count of 0 or less shows nothing. Otherwise "3.0" becomes "3", followed by the
            // unit title for the product's unit id.
            if (product.getCount() > 0) {
                String count = product.getCount() + "";
                if (count.endsWith(".0")) {
                    count = count.replace(".0", "");
                }
                holder.tvItemProductCount.setText(count + " "
                        + new ProductUnits(getApplicationContext()).getTitleById(product.getUnitProduct()));
            } else {
                holder.tvItemProductCount.setText("");
            }

            holder.tvItemProductComment.setText(product.getComment());

            // An empty comment hides its view so the row collapses.
            if (!product.getComment().equals("")) {
                holder.tvItemProductComment.setVisibility(View.VISIBLE);
            } else {
                holder.tvItemProductComment.setVisibility(View.GONE);
            }

            holder.tvItemProductTitle.setText(product.getTitle());

            //покупка произведена - вычеркиваем товар и серим фон
            if (product.isBought()) {
                holder.tvItemProductTitle.setTextColor(Color.parseColor("#646464"));
                holder.tvItemProductCount.setTextColor(Color.parseColor("#939393"));
                holder.tvItemProductComment.setTextColor(Color.parseColor("#939393"));
                holder.llItemProduct.setBackgroundColor(Color.parseColor("#f1f1f1"));
                holder.tvItemProductTitle.setBackgroundResource(R.drawable.bg_strike_thru);
            } else {
                holder.tvItemProductTitle.setBackgroundResource(0);
                holder.llItemProduct.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return mConvertView;
        }
    }

    /**
     * Shows unit ids as titles through ProductUnits. The closed and drop-down views are both
     * inflated anew on each call, and convertView is ignored.
     */
    public class Spinneradapter extends ArrayAdapter<Integer> {

        private ArrayList<Integer> mListIdUnit = new ArrayList<Integer>();

        // Constructor
        public Spinneradapter(Context context, int resource, ArrayList<Integer> listIdUnit) {
            super(context, resource, listIdUnit);
            mListIdUnit = listIdUnit;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        // Affects default (closed) state of the spinner
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner

            View mySpinner = getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);

            final TextView tvTitleUnit = (TextView) mySpinner.findViewById(android.R.id.text1);
            tvTitleUnit.setText(new ProductUnits(getApplicationContext()).getTitleById(mListIdUnit.get(position)));

            return mySpinner;
        }

        // Affects state of the Spinner when opened
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            View mySpinner = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView tvTitleUnit = (TextView) mySpinner.findViewById(android.R.id.text1);
            tvTitleUnit.setText(new ProductUnits(getApplicationContext()).getTitleById(mListIdUnit.get(position)));
            return mySpinner;
        }
    }

    /**
     * Category counterpart of Spinneradapter, drawing names through ProductCategory; the closed
     * view forces black text.
     */
    public class SpinneradapterCategory extends ArrayAdapter<Integer> {
        private ArrayList<Integer> mListCategory = new ArrayList<Integer>();
        // Constructor
        public SpinneradapterCategory(Context context, int resource, ArrayList<Integer> listCategory) {
            super(context, resource, listCategory);
            mListCategory = listCategory;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        // Affects default (closed) state of the spinner
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            View mySpinner = getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
            final TextView tvTitleCategory = (TextView) mySpinner.findViewById(android.R.id.text1);
            tvTitleCategory.setTextColor(Color.BLACK);
            tvTitleCategory.setText(new ProductCategory().getCategoryName(getApplicationContext(), mListCategory.get(position)));
            return mySpinner;
        }

        // Affects state of the Spinner when opened
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflating the layout for the custom Spinner
            View mySpinner = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView tvTitleCategory = (TextView) mySpinner.findViewById(android.R.id.text1);
            tvTitleCategory.setText(new ProductCategory().getCategoryName(getApplicationContext(), mListCategory.get(position)));
            return mySpinner;
        }
    }

    /**
     * Title and icon resource for one row of the list context menu.
     */
    public class ItemContextMenu {
        private int mIconId;
        private String mTitle;

        public ItemContextMenu(String title, int iconId) {
            mIconId = iconId;
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public int getIconId() {
            return mIconId;
        }
    }

    /**
     * Draws context menu rows with the holder pattern; each position maps to the item order built
     * in openDialogContextMenu.
     */
    public class AdapterContextMenu extends ArrayAdapter<ItemContextMenu> {
        private ArrayList<ItemContextMenu> listContextMenus;
        public AdapterContextMenu(Context context, int resource, ArrayList<ItemContextMenu> listContextMenu) {
            super(context, resource, listContextMenu);
            this.listContextMenus = listContextMenu;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mConvertView = convertView;
            // holder pattern
            DrawerHolder holder = null;
            if (mConvertView == null) {
                mConvertView = getLayoutInflater().inflate(R.layout.item_shoplist_contextmenu, parent, false);
                holder = new DrawerHolder();
                holder.tvTitleItemContextMenu = (TextView) mConvertView
                        .findViewById(R.id.tvTitleItemContextMenu);
                holder.ivIconItemContextMenu = (ImageView) mConvertView.findViewById(R.id.ivIconItemContextMenu);
                holder.tvTitleItemContextMenu.setTypeface(typefaceRobotoCond);
                mConvertView.setTag(holder);
            } else {
                holder = (DrawerHolder) mConvertView.getTag();
            }
            holder.tvTitleItemContextMenu.setText(listContextMenus.get(position).getTitle());
            holder.ivIconItemContextMenu.setImageResource(listContextMenus.get(position).getIconId());
            return mConvertView;
        }

        /**
         * Holder for a context menu row, separate from the product row adapter's holder.
         */
        public class DrawerHolder {
            TextView tvTitleItemContextMenu;
            ImageView ivIconItemContextMenu;
        }
    }
}
