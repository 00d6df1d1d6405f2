/*
 * Keeps the unit codes for product quantities in a fixed display order and maps each code to a
 * localized label; both tables are static, so a constructor must run before getListUnits returns a
 * list or getTitleById returns anything but null.
 */
package geo.reminder.shoplist;

import android.content.Context;

import geo.reminder.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductUnits {

	public static final int PIECE = 302;
	public static final int GRAM = 300;
	public static final int KILOGRAM = 301;
	public static final int LITER = 303;
	public static final int MILLILITER = 304;
	public static final int BOTTLE = 307;
	public static final int HALF = 305;
	public static final int PACKING = 306;

	private static ArrayList<Integer> list;
	private static HashMap<Integer, String> listHash = new HashMap<Integer, String>();

	/**
	 * Each construction builds a new order list and overwrites the shared labels with text from
	 * this Context; lists returned earlier by getListUnits keep pointing at the old list object.
	 */
	public ProductUnits(Context c) {
		list = new ArrayList<Integer>();

		list.add(PIECE);
		list.add(GRAM);
		list.add(KILOGRAM);
		list.add(LITER);
		list.add(MILLILITER);
		list.add(BOTTLE);
		list.add(HALF);
		list.add(PACKING);

		listHash.put(PIECE, c.getResources().getString(R.string.piece));
		listHash.put(GRAM, c.getResources().getString(R.string.gram));
		listHash.put(KILOGRAM, c.getResources().getString(R.string.kilogram));
		listHash.put(LITER, c.getResources().getString(R.string.liter));
		listHash.put(MILLILITER, c.getResources().getString(R.string.milliliter));
		listHash.put(BOTTLE, c.getResources().getString(R.string.bottle));
		listHash.put(HALF, c.getResources().getString(R.string.half));
		listHash.put(PACKING, c.getResources().getString(R.string.packing));
	}

	/**
	 * Returns null for a code not in the map, for example 308.
	 */
	public String getTitleById(int idOfUnit) {
		return listHash.get(idOfUnit);
	}

	public ArrayList<Integer> getListUnits() {
		return list;
	}
}
