/*
 * Stores geo markers and each marker's shopping list in a local SQLite database, and keeps
 * GeofencingServiceNew in step with the stored markers. One helper instance from getInstance
 * creates three tables: markers, shop-list items tied to a marker's id string, and a
 * product-name-to-category catalog filled from ProductCategory. Marker inserts, updates and
 * deletes write the database first. They then start GeofencingServiceNew with an ADD or REMOVE
 * action, so the service registers or drops the geofence whose request id is the marker id.
 * Deleting a marker also deletes its shop-list rows, because both tables hold the same marker id
 * string.
 */
package geo.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import geo.reminder.geofence.GeofencingServiceNew;
import geo.reminder.geofence.MarkerEvent;
import geo.reminder.geofence.MyGeofence;
import geo.reminder.shoplist.Product;
import geo.reminder.shoplist.ProductCatalogItem;
import geo.reminder.shoplist.ProductCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/************************** Database Helper **********************************/

public class DatabaseHelper extends SQLiteOpenHelper implements BaseColumns {

	//*** database table names ***//
	public static final String TABLE_MARKERS = "tablemarkers";
	/**
	 * Rows here belong to a marker through SHOP_LIST_ID, which holds the marker's MARKER_ID
	 * string, not its numeric _ID.
	 */
	public static final String TABLE_SHOP_LIST = "tableshoplist";
	public static final String TABLE_PRODUCTS_CATEGORY = "tableproductscategory";
	public static final String TABLE_REMINDERS = "tablereminders";

	// *** table column names ***//
	public static final String MARKER_ID = "marker_id";
	public static final String MARKER_TITLE = "marker_title";
	public static final String MARKER_LAT = "marker_lat";
    public static final String MARKER_LNG = "marker_lng";
	public static final String MARKER_TYPE = "marker_type";
	public static final String MARKER_AREA = "marker_area";
	/**
	 * Holds the last geofence transition code, written by updateLastTransition and updateMarker;
	 * createNewMarker does not set it.
	 */
	public static final String MARKER_LAST_TRANSITION = "marker_last_transition";
	/**
	 * Stored as 1 or 0. getListMarker and getMarker treat only 1 as true, while
	 * getListGeofencesToUpdate treats any nonzero value as true.
	 */
	public static final String MARKER_IS_NOTIFY_ENTER = "marker_is_notify_enter";
	public static final String MARKER_IS_NOTIFY_EXIT = "marker_is_notify_exit";
	/**
	 * Declared as text, but written from getDate() and read back with getLong.
	 */
	public static final String MARKER_DATE = "marker_date";

	public static final String SHOP_LIST_ID = "sl_id";
	/**
	 * Holds the product's UUID string; together with SHOP_LIST_ID it picks out one list item for
	 * update, delete and bought changes.
	 */
	public static final String SHOP_LIST_PRODUCT_ID = "sl_product_id";
	public static final String SHOP_LIST_PRODUCT_TITLE = "sl_product_title";
	public static final String SHOP_LIST_PRODUCT_COMMENT = "sl_product_comment";
	public static final String SHOP_LIST_PRODUCT_CATEGORY = "sl_product_category";
	public static final String SHOP_LIST_PRODUCT_UNIT = "sl_product_unit";
	public static final String SHOP_LIST_PRODUCT_IS_BOUGHT = "sl_product_is_bought";
	/**
	 * Declared int, but the value is written from getCount() and read back with getFloat. SQLite's
	 * integer affinity keeps a non-integral value such as 1.5 as a real.
	 */
	public static final String SHOP_LIST_PRODUCT_COUNT = "sl_product_count";

	/**
	 * Category code taken from ProductCatalogItem.getCategoryId; getCategoryProduct returns it for
	 * an exact name match.
	 */
	public static final String PRODUCT_CATEGORY_ID = "pr_cat_id";
	/**
	 * Names are stored lower-cased, so lookups must lower-case their input before comparing.
	 */
	public static final String PRODUCT_CATEGORY_NAME = "pr_cat_name";

	//*** create database queries ***//
	private static final String CREATE_TABLE_MARKERS = "create table "
			+ TABLE_MARKERS + " (" 
			+ _ID + " integer primary key autoincrement"
			+ ", " + MARKER_ID + " text"
			+ ", " + MARKER_TITLE + " text"
			+ ", " + MARKER_TYPE + " int" 
			+ ", " + MARKER_LAT + " text"
			+ ", " + MARKER_LNG + " text"
			+ ", " + MARKER_AREA + " int"
			+ ", " + MARKER_LAST_TRANSITION + " int"
			+ ", " + MARKER_IS_NOTIFY_ENTER + " int"
			+ ", " + MARKER_IS_NOTIFY_EXIT + " int"
			+ ", " + MARKER_DATE + " text);";

	private static final String CREATE_TABLE_SHOP_LIST = "create table "
			+ TABLE_SHOP_LIST + " (" 
			+ _ID + " integer primary key autoincrement"
			+ ", " + SHOP_LIST_ID + " text"
			+ ", " + SHOP_LIST_PRODUCT_ID + " text"
			+ ", " + SHOP_LIST_PRODUCT_TITLE + " text"
			+ ", " + SHOP_LIST_PRODUCT_COMMENT + " text"
			+ ", " + SHOP_LIST_PRODUCT_CATEGORY + " int"
			+ ", " + SHOP_LIST_PRODUCT_UNIT + " int"
			+ ", " + SHOP_LIST_PRODUCT_IS_BOUGHT + " int"
			+ ", " + SHOP_LIST_PRODUCT_COUNT + " int);";

	private static final String CREATE_TABLE_PRODUCTS_CATEGORY = "create table "
			+ TABLE_PRODUCTS_CATEGORY + " (" 
			+ _ID + " integer primary key autoincrement"
			+ ", " + PRODUCT_CATEGORY_ID + " int"
			+ ", " + PRODUCT_CATEGORY_NAME + " text);";

	private static final String DROP_TABLE_MARKERS = "DROP TABLE IF EXISTS "+ TABLE_MARKERS + ";";
	private static final String DROP_TABLE_SHOP_LIST = "DROP TABLE IF EXISTS " + TABLE_SHOP_LIST + ";";
	private static final String DROP_TABLE_PRODUCTS_CATEGORY = "DROP TABLE IF EXISTS " + TABLE_PRODUCTS_CATEGORY + ";";

	/**
	 * Holds the application context when the helper is built through getInstance. It is used to
	 * read AppPreferences, load the category catalog and start GeofencingServiceNew.
	 */
	Context mContext = null;
	/*
	 * **************************** Singleton ************************************************
	 */
	private static DatabaseHelper mInstance = null;

	/**
	 * Lazily builds one helper over georeminder.db at schema version 3, using the application
	 * context so the static instance does not hold an activity. Later calls ignore ctx and return
	 * the same instance.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(ctx.getApplicationContext(),
					"georeminder.db", null, 3);
		}
		return mInstance;
	}

	/*
	 * **************************** Constructor ************************************************
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is new. It builds the full current schema, both notify
		// columns included.
		db.execSQL(CREATE_TABLE_MARKERS);
		db.execSQL(CREATE_TABLE_SHOP_LIST);
		db.execSQL(CREATE_TABLE_PRODUCTS_CATEGORY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase adds the two notify columns with default 1, so markers stored
		// before the upgrade notify on both enter and exit.
		if (newVersion>oldVersion) {
			db.execSQL("ALTER TABLE "+TABLE_MARKERS+" ADD COLUMN "+MARKER_IS_NOTIFY_EXIT+" INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE "+TABLE_MARKERS+" ADD COLUMN "+MARKER_IS_NOTIFY_ENTER+" INTEGER DEFAULT 1");
		}
	}

	/**
	 * Rebuilds the catalog from scratch. Every existing row is deleted, then each catalog item is
	 * inserted with its name lower-cased, which is the form getCategoryProduct and
	 * getEqualsProducts match against.
	 */
	public void updateCategoryTable(){
		SQLiteDatabase sdb = this.getWritableDatabase();
		sdb.execSQL("delete from " + TABLE_PRODUCTS_CATEGORY);
		ProductCategory prCategory = new ProductCategory();
		ArrayList<ProductCatalogItem> listProductItem = prCategory.getCategory(mContext);

		ContentValues values = new ContentValues();
		// Wrapping the inserts in one transaction commits them together rather than one commit per
		// row.
		sdb.beginTransaction();
		for (ProductCatalogItem item : listProductItem) { 
			// One ContentValues object is reused for every row, so it is cleared before each
			// insert.
			values.clear();
			values.put(PRODUCT_CATEGORY_ID, item.getCategoryId());
			values.put(PRODUCT_CATEGORY_NAME, item.getProductName().toLowerCase());
			sdb.insert(TABLE_PRODUCTS_CATEGORY, null, values);
		}
		sdb.setTransactionSuccessful();
		sdb.endTransaction();
	}

	/**
	 * Returns the markers whose type is among the saved marker-type filters. It runs one query per
	 * filter value and appends results in filter order, so an empty filter list gives an empty
	 * list and a type listed twice returns its markers twice.
	 */
	public ArrayList<MarkerEvent> getListMarker() {
		AppPreferences appPref = AppPreferences.getInstance(mContext);
		ArrayList<MarkerEvent> listMarker = new ArrayList<MarkerEvent>();
		MarkerEvent markerItem;

		// get filters
		ArrayList<Integer> filters = appPref.getFiltersMarkerType();

		SQLiteDatabase sdb = this.getWritableDatabase();

		for (int i = 0; i < filters.size(); i++) {
			// The type is compared as a quoted literal; for example, filter 2 gives marker_type =
			// '2'. SQLite applies the column's integer affinity to the literal, so it matches
			// stored integer 2.
			String query = "select * from "
					+ TABLE_MARKERS
					+ " where "
					+ MARKER_TYPE
					+ " = '" + String.valueOf(filters.get(i))
					+ "'";

			Cursor cursor = sdb.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					markerItem = new MarkerEvent();
					// MARKER_ID must hold a valid UUID string; otherwise UUID.fromString throws
					// and no list is returned.
					markerItem.setMarkerId(UUID.fromString(cursor.getString(cursor.getColumnIndex(MARKER_ID))));
					markerItem.setArea(cursor.getInt(cursor.getColumnIndex(MARKER_AREA)));
					markerItem.setDate(cursor.getLong(cursor.getColumnIndex(MARKER_DATE)));
					// Latitude and longitude live in text columns; getDouble converts the stored
					// text back to a number.
					markerItem.setLat(cursor.getDouble(cursor.getColumnIndex(MARKER_LAT)));
					markerItem.setLng(cursor.getDouble(cursor.getColumnIndex(MARKER_LNG)));
					markerItem.setLastTransitionType(cursor.getInt(cursor.getColumnIndex(MARKER_LAST_TRANSITION)));
					markerItem.setNotifyEnter((cursor.getInt(cursor.getColumnIndex(MARKER_IS_NOTIFY_ENTER)))==1);
					markerItem.setNotifyExit((cursor.getInt(cursor.getColumnIndex(MARKER_IS_NOTIFY_EXIT)))==1);
					markerItem.setTitle(cursor.getString(cursor.getColumnIndex(MARKER_TITLE)));
					markerItem.setType(cursor.getInt(cursor.getColumnIndex(MARKER_TYPE)));

					listMarker.add(markerItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return listMarker;
	}

	/**
	 * Inserts the marker row. Only when the marker has a positive radius and at least one notify
	 * flag does it ask GeofencingServiceNew to add a geofence for it.
	 */
	public void createNewMarker(MarkerEvent newMarker) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.MARKER_ID, newMarker.getMarkerId());
		values.put(DatabaseHelper.MARKER_TITLE, newMarker.getTitle());
		values.put(DatabaseHelper.MARKER_LAT, newMarker.getLat());
		values.put(DatabaseHelper.MARKER_LNG, newMarker.getLng());
		values.put(DatabaseHelper.MARKER_TYPE, newMarker.getType());
		values.put(DatabaseHelper.MARKER_AREA, newMarker.getArea());
		values.put(DatabaseHelper.MARKER_DATE, newMarker.getDate());

		if (newMarker.isNotifyEnter()) {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_ENTER, 1);
		} else {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_ENTER, 0);
		}

		if (newMarker.isNotifyExit()) {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_EXIT, 1);
		} else {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_EXIT, 0);
		}

		sdb.insert(TABLE_MARKERS, null, values);
		values.clear();

		// Transition choice: both flags give ENTER|EXIT|DWELL, exit only gives EXIT|DWELL, and
		// enter only gives ENTER|DWELL. DWELL is included in every case.
		if ((newMarker.getArea()>0)&&((newMarker.isNotifyEnter())||(newMarker.isNotifyExit()))) {
			int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
			if (!newMarker.isNotifyEnter()&&newMarker.isNotifyExit()) {
				transitionType = Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
			} else if (newMarker.isNotifyEnter()&&!newMarker.isNotifyExit()) {
				transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL;
			}
			// The geofence request id is the marker id, the same id that removeGeofences later
			// sends to drop it.
			MyGeofence myGeofence = new MyGeofence(newMarker.getMarkerId(), newMarker.getLat(), newMarker.getLng(), newMarker.getArea(), transitionType);
			Intent geofencingService = new Intent(mContext, GeofencingServiceNew.class);
			geofencingService.putExtra(GeofencingServiceNew.EXTRA_ACTION, GeofencingServiceNew.Action.ADD);
			geofencingService.putExtra(GeofencingServiceNew.EXTRA_GEOFENCE, myGeofence);
			mContext.startService(geofencingService);
		}

	}

	/**
	 * Finds a marker by exact coordinates. If one is found, it deletes the first match's marker
	 * rows and shop-list rows and removes its geofence; a marker with a different id at the same
	 * coordinates stays. No match changes nothing.
	 */
	public void deleteMarkerByLatLng(LatLng latLng) {
		List<String> listRemoveGeofences = new ArrayList<String>();
		SQLiteDatabase sdb = this.getWritableDatabase();

		// The coordinates come from Java's double-to-string conversion, for example '55.75', and
		// are compared as text with the text columns. Only an exact string match finds the row.
		String sqlLatLng = "select * from " + DatabaseHelper.TABLE_MARKERS
				+ " where " + DatabaseHelper.MARKER_LAT + "='"
				+ latLng.latitude + "' AND "
				+ DatabaseHelper.MARKER_LNG + "='"
				+ latLng.longitude + "'";

		Cursor cursor = sdb.rawQuery(sqlLatLng, null);

		if (cursor.moveToFirst()) {
			String markerId = cursor.getString(cursor.getColumnIndex(MARKER_ID));
			// Deletes every marker row carrying this id, not just the row the cursor is on.
			sdb.delete(DatabaseHelper.TABLE_MARKERS, 
					DatabaseHelper.MARKER_ID + "=?",
					new String[] { markerId });
			sdb.delete(DatabaseHelper.TABLE_SHOP_LIST, 
					DatabaseHelper.SHOP_LIST_ID + "=?",
					new String[] { markerId });
			listRemoveGeofences.add(markerId);
			removeGeofences(listRemoveGeofences);
		}
		cursor.close();
	}

	/**
	 * Deletes without checking first. The REMOVE intent is sent even when no row had this id.
	 */
	public void deleteMarkerByMarkerId(String markerId) {
		List<String> listRemoveGeofences = new ArrayList<String>();
		SQLiteDatabase sdb = this.getWritableDatabase();

		sdb.delete(DatabaseHelper.TABLE_MARKERS, 
				DatabaseHelper.MARKER_ID + "=?",
				new String[] { markerId });
		sdb.delete(DatabaseHelper.TABLE_SHOP_LIST, 
				DatabaseHelper.SHOP_LIST_ID + "=?",
				new String[] { markerId });
		listRemoveGeofences.add(markerId);
		removeGeofences(listRemoveGeofences);
	}

	/**
	 * Updates the row matched by MARKER_ID and leaves MARKER_TYPE unchanged, then re-syncs the
	 * geofence. It sends ADD with the recomputed transitions when the radius is positive and a
	 * flag is set, and REMOVE otherwise. The intent is sent even if no row matched.
	 */
	public void updateMarker(MarkerEvent marker){		
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.MARKER_TITLE, marker.getTitle());
		values.put(DatabaseHelper.MARKER_LAT, marker.getLat());
		values.put(DatabaseHelper.MARKER_LNG, marker.getLng());
		values.put(DatabaseHelper.MARKER_AREA, marker.getArea());
		values.put(DatabaseHelper.MARKER_DATE, marker.getDate());
		values.put(DatabaseHelper.MARKER_LAST_TRANSITION, marker.getLastTransitionType());

		if (marker.isNotifyEnter()) {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_ENTER, 1);
		} else {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_ENTER, 0);
		}

		if (marker.isNotifyExit()) {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_EXIT, 1);
		} else {
			values.put(DatabaseHelper.MARKER_IS_NOTIFY_EXIT, 0);
		}

		sdb.update(DatabaseHelper.TABLE_MARKERS, 
				values, 
				DatabaseHelper.MARKER_ID + "=?",
				new String[] { marker.getMarkerId()});

		// Same transition rules as createNewMarker, so a changed flag or radius produces a new ADD
		// request under the same request id.
		if ((marker.getArea()>0)&&((marker.isNotifyEnter())||(marker.isNotifyExit()))) {
			int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
			if (!marker.isNotifyEnter()&&marker.isNotifyExit()) {
				transitionType = Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
			} else if (marker.isNotifyEnter()&&!marker.isNotifyExit()) {
				transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL;
			}
			MyGeofence myGeofence = new MyGeofence(marker.getMarkerId(), marker.getLat(), marker.getLng(), marker.getArea(), transitionType);
			Intent geofencingService = new Intent(mContext, GeofencingServiceNew.class);
			geofencingService.putExtra(GeofencingServiceNew.EXTRA_ACTION, GeofencingServiceNew.Action.ADD);
			geofencingService.putExtra(GeofencingServiceNew.EXTRA_GEOFENCE, myGeofence);
			mContext.startService(geofencingService);
		}else{
			// With radius 0 or both flags off, the geofence is dropped but the marker row is kept.
			List<String> listRemoveGeofences = new ArrayList<String>();
			listRemoveGeofences.add(marker.getMarkerId());
			removeGeofences(listRemoveGeofences);
		}
	}

	/**
	 * Sends the request ids as a String array under EXTRA_REQUEST_IDS, with the REMOVE action.
	 */
	private void removeGeofences(List<String> requestIds){
		Intent intent = new Intent(mContext, GeofencingServiceNew.class);
		// Passing a zero-length array makes toArray allocate a String array of the right size.
		intent.putExtra(GeofencingServiceNew.EXTRA_REQUEST_IDS, requestIds.toArray(new String[0]));
		intent.putExtra(GeofencingServiceNew.EXTRA_ACTION, GeofencingServiceNew.Action.REMOVE);
		mContext.startService(intent);
	}


	/**
	 * Uses the same exact string coordinate match as deleteMarkerByLatLng. Returns null when no
	 * marker matches, and the first marker when several do.
	 */
	public String getIdMarkerByLatLng(LatLng latLng) {
		String idMarker = null;
		// Only reads, so a readable database is enough.
		SQLiteDatabase sdb = this.getReadableDatabase();

		String query = "select * from " + DatabaseHelper.TABLE_MARKERS + " where "
				+ DatabaseHelper.MARKER_LAT + "='" + latLng.latitude + "' AND "
				+ DatabaseHelper.MARKER_LNG + "='" + latLng.longitude + "'";

		Cursor cursor = sdb.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			idMarker = cursor.getString(cursor.getColumnIndex(DatabaseHelper.MARKER_ID));
		}
		cursor.close();
		return idMarker;
	}
	
	/**
	 * Returns null when no row has this id. The loop builds a new marker for each row, so if the
	 * id were duplicated the last row would win.
	 */
	public MarkerEvent getMarker(String uid){
		MarkerEvent marker = null;
		SQLiteDatabase sdb = this.getWritableDatabase();

		String queryMarker = "select * from "
				+ DatabaseHelper.TABLE_MARKERS + " where "
				+ DatabaseHelper.MARKER_ID + "=?";

		// String.valueOf turns a null uid into the text "null", so the bind argument itself is
		// never null.
		Cursor cursorMarker = sdb.rawQuery(queryMarker, new String[] { String.valueOf(uid) });

		if (cursorMarker.moveToFirst()) {
			do {
				marker = new MarkerEvent();
				marker.setMarkerId(UUID.fromString(cursorMarker.getString(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_ID))));
				marker.setArea(cursorMarker.getInt(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_AREA)));
				marker.setDate(cursorMarker.getLong(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_DATE)));
				marker.setLat(cursorMarker.getDouble(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_LAT)));
				marker.setLng(cursorMarker.getDouble(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_LNG)));
				marker.setLastTransitionType(cursorMarker.getInt(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_LAST_TRANSITION)));
				marker.setNotifyExit((cursorMarker.getInt(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_IS_NOTIFY_EXIT)))==1);
				marker.setNotifyEnter((cursorMarker.getInt(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_IS_NOTIFY_ENTER)))==1);
				marker.setTitle(cursorMarker.getString(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_TITLE)));
				marker.setType(cursorMarker.getInt(cursorMarker.getColumnIndex(DatabaseHelper.MARKER_TYPE)));

			} while (cursorMarker.moveToNext());

		}
		cursorMarker.close();
		return marker;
	}


	/**
	 * Returns one marker's list ordered with unbought items first (0 before 1), then by category
	 * code, then by title. An unknown marker id gives an empty list.
	 */
	public ArrayList<Product> getListProducts(String idMarker) {
		ArrayList<Product> listProduct = new ArrayList<Product>();		
		SQLiteDatabase sdb = this.getWritableDatabase();

		String queryShopList = "select * from " + DatabaseHelper.TABLE_SHOP_LIST 
				+ " where " + DatabaseHelper.SHOP_LIST_ID + "=?"
				+ " ORDER BY " + SHOP_LIST_PRODUCT_IS_BOUGHT
				+ "," + SHOP_LIST_PRODUCT_CATEGORY
				+ "," + SHOP_LIST_PRODUCT_TITLE ;

		Cursor cursorListShop = sdb.rawQuery(queryShopList, new String[] { String.valueOf(idMarker) });

		if (cursorListShop.moveToFirst()) {
			do {
				Product product = new Product();
				product.setBought(cursorListShop.getInt(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT)) == 1);
				product.setCategory(cursorListShop.getInt(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_CATEGORY)));
				// A NULL or empty count becomes 0. Otherwise getFloat reads the stored value, so a
				// stored 1.5 comes back as 1.5f.
				if (cursorListShop.getString(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_COUNT)) != null
						&& !cursorListShop.getString(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_COUNT)).equals("")) {
					product.setCount(cursorListShop.getFloat(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_COUNT)));
				} else {
					product.setCount(0f);
				}
				product.setTitle(cursorListShop.getString(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_TITLE)));
				product.setComment(cursorListShop.getString(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_COMMENT)));
				product.setUnitProduct(cursorListShop.getInt(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_UNIT)));
				// The product id column must hold a valid UUID string; UUID.fromString throws
				// otherwise.
				product.setIdProduct(UUID.fromString(cursorListShop.getString(cursorListShop.getColumnIndex(DatabaseHelper.SHOP_LIST_PRODUCT_ID))));

				listProduct.add(product);
			} while (cursorListShop.moveToNext());
		}
		cursorListShop.close();
		return listProduct;
	}


	/**
	 * Trims the title on the caller's Product before storing it, so the caller sees the trimmed
	 * title too. The row is inserted without checking for an existing item with the same product
	 * id.
	 */
	public void addProductByMarkerId(String idMarker, Product product) {
		// The pattern strips leading and trailing whitespace; for example, "  milk " becomes
		// "milk".
		product.setTitle(product.getTitle().replaceAll("^\\s+|\\s+$", ""));

		SQLiteDatabase sdb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.SHOP_LIST_ID, idMarker);
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_COMMENT, product.getComment());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_COUNT, product.getCount());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_TITLE, product.getTitle());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_UNIT, product.getUnitProduct());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_ID, product.getIdProduct().toString());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_CATEGORY, product.getCategory());
		if (product.isBought()) {
			values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, 1);
		} else {
			values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, 0);
		}
		sdb.insert(TABLE_SHOP_LIST, null, values);
	}

	/**
	 * The value is stored exactly as given. getListProducts and deleteBoughtProduct count only 1
	 * as bought, so any other value reads as not bought.
	 */
	public void setBoughtProduct(int isBought, String idMarker, String idProduct) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, isBought);

		sdb.update(DatabaseHelper.TABLE_SHOP_LIST, 
				values, 
				DatabaseHelper.SHOP_LIST_ID + "=?" + " AND " +
						DatabaseHelper.SHOP_LIST_PRODUCT_ID + "=?",
				new String[] { idMarker, idProduct });
	}


	/**
	 * Looks up the category code for an exact catalog name. If several rows match, the first row
	 * wins.
	 */
	public int getCategoryProduct(String productName) {
		// OTHER is returned when the name has no exact match in the catalog.
		int productCategory = ProductCategory.OTHER;

		// Lower-casing and trimming the input mirrors how updateCategoryTable stored the names, so
		// "  Milk" looks up "milk".
		String filter = productName.toLowerCase(Locale.getDefault()).replaceAll("^\\s+|\\s+$", "");

		SQLiteDatabase sdb = this.getReadableDatabase();

		String queryShopList = "select * from " + DatabaseHelper.TABLE_PRODUCTS_CATEGORY 
				+ " where " + DatabaseHelper.PRODUCT_CATEGORY_NAME + " = ?"; 

		Cursor cursor = sdb.rawQuery(queryShopList, new String[] { filter });

		if (cursor.moveToFirst()) {
			productCategory = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.PRODUCT_CATEGORY_ID));
		}
		cursor.close();
		return productCategory;
	}

	/**
	 * Scans the whole catalog in Java and returns every name that contains the trimmed,
	 * lower-cased filter as a substring, in cursor order. For example, "ILK " matches "milk", and
	 * an empty filter matches every name.
	 */
	public ArrayList<String> getEqualsProducts(String filter) {
		ArrayList<String> list = new ArrayList<String>();

		filter = filter.toLowerCase(Locale.getDefault()).replaceAll("^\\s+|\\s+$", "");

		SQLiteDatabase sdb = this.getReadableDatabase();

		String queryShopList = "select * from " + DatabaseHelper.TABLE_PRODUCTS_CATEGORY; 

		Cursor cursor = sdb.rawQuery(queryShopList, null);

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(cursor.getColumnIndex(DatabaseHelper.PRODUCT_CATEGORY_NAME)).contains(filter)) {
					list.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PRODUCT_CATEGORY_NAME)));
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}


	/**
	 * Rewrites comment, count, title, unit, category and bought flag for the item matched by
	 * marker id plus product id. Unlike addProductByMarkerId, it stores the title as given,
	 * without trimming.
	 */
	public void updateProductByMarker(
			String idMarker, 
			Product product) {

		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_COMMENT, product.getComment());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_COUNT, product.getCount());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_TITLE, product.getTitle());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_UNIT, product.getUnitProduct());
		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_CATEGORY, product.getCategory());
		if (product.isBought()) {
			values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, 1);
		} else {
			values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, 0);
		}
		sdb.update(DatabaseHelper.TABLE_SHOP_LIST, 
				values, 
				DatabaseHelper.SHOP_LIST_ID + "=?" + " AND " +
						DatabaseHelper.SHOP_LIST_PRODUCT_ID + "=?",
				new String[] { idMarker, product.getIdProduct().toString() });
	}




	/**
	 * Deletes only the item matching both ids; the same product id under another marker is
	 * untouched.
	 */
	public void deleteProductByMarker(String idMarker, String idProduct) {		
		SQLiteDatabase sdb = this.getWritableDatabase();
		sdb.delete(DatabaseHelper.TABLE_SHOP_LIST, 
				DatabaseHelper.SHOP_LIST_ID + "=?" + " AND " +
						DatabaseHelper.SHOP_LIST_PRODUCT_ID + "=?",	
				new String[] { idMarker, idProduct });
	}


	/**
	 * Deletes only this marker's items whose bought flag is 1. The bound "1" takes the column's
	 * integer affinity, so it matches stored integer 1.
	 */
	public void deleteBoughtProduct(String idMarker) {		
		SQLiteDatabase sdb = this.getWritableDatabase();

		sdb.delete(DatabaseHelper.TABLE_SHOP_LIST, 
				DatabaseHelper.SHOP_LIST_ID + "=?" + " AND " +
						DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT + "=?" ,
				new String[] { idMarker, "1" });
	}


	/**
	 * Marks every item of this marker's list as not bought; an unknown id updates no rows.
	 */
	public void restoreBoughtProduct(String idMarker) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(DatabaseHelper.SHOP_LIST_PRODUCT_IS_BOUGHT, 0);

		sdb.update(DatabaseHelper.TABLE_SHOP_LIST, 
				values, 
				DatabaseHelper.SHOP_LIST_ID + "=?",
				new String[] { idMarker });
	}


	/**
	 * Builds a Geofence for every marker with a positive radius and at least one notify flag,
	 * using the same transition rules as createNewMarker. It only returns the list; nothing is
	 * sent to the service here.
	 */
	public List<Geofence> getListGeofencesToUpdate() {
		List<Geofence> listMyGeofences = new ArrayList<Geofence>();
		SQLiteDatabase sdb = this.getWritableDatabase();
		String sql = "select * from " + DatabaseHelper.TABLE_MARKERS + " where " + DatabaseHelper.MARKER_AREA  + ">0";
		Cursor cursor = sdb.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				boolean markerIsEnter = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MARKER_IS_NOTIFY_ENTER))!=0;
				boolean markerIsExit = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MARKER_IS_NOTIFY_EXIT))!=0;
				if ((markerIsEnter || markerIsExit)) {
					int transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
					if (!markerIsEnter&&markerIsExit) {
						transitionType = Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL;
					} else if (markerIsEnter&&!markerIsExit) {
						transitionType = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL;
					}
					MyGeofence newGeofence = new MyGeofence(cursor.getString(cursor.getColumnIndex(MARKER_ID)),
							cursor.getDouble(cursor.getColumnIndex(MARKER_LAT)),
							cursor.getDouble(cursor.getColumnIndex(MARKER_LNG)),
							cursor.getInt(cursor.getColumnIndex(MARKER_AREA)),
							transitionType);
					// The MyGeofence value is turned into the Play Services Geofence type before
					// being collected.
					listMyGeofences.add(newGeofence.toGeofence());
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listMyGeofences;
	}


	/**
	 * Writes only the last-transition column of the marker with this id; an unknown id updates no
	 * rows.
	 */
	public void updateLastTransition(String markerId, int transitionId) {
		SQLiteDatabase sdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.MARKER_LAST_TRANSITION, transitionId);
		sdb.update(DatabaseHelper.TABLE_MARKERS, 
				values, 
				DatabaseHelper.MARKER_ID + "=?",
				new String[] { markerId });
	}



}
