/*
 * Supplies the category codes for shopping products, their localized names, a display order, and a
 * catalog of product names read from per-category string arrays. getCategory rebuilds one static
 * list shared by every instance, getCategoryName turns a code into text, and getListCategory gives
 * a fresh ordered list of codes. Every resource lookup needs a Context from the caller.
 */
package geo.reminder.shoplist;

import android.content.Context;

import geo.reminder.R;

import java.util.ArrayList;

public class ProductCategory {

	/**
	 * Static, so all instances and all callers of getCategory share and receive this same list
	 * object.
	 */
	private static ArrayList<ProductCatalogItem> listProduct = new ArrayList<ProductCatalogItem>();

	/**
	 * Codes run contiguously from 4000 to 4015; getCategoryName and getListCategory cover all
	 * sixteen, while getCategory loads fifteen of them.
	 */
	public static final int MEAT = 4000;
	public static final int DAIRY = 4001;
	public static final int CONFECTIONS = 4002;
	public static final int VEGETABLES_FRUITS = 4003;
	public static final int FISH = 4004;
	public static final int CANNED_FOOD = 4005;
	public static final int FROZEN = 4006;
	public static final int BAKERY = 4007;
	public static final int GROCERY = 4008;
	public static final int BEVERAGES = 4009;
	public static final int COSMETICS = 4010;
	public static final int HOMEWARE = 4011;
	public static final int PET = 4012;
	public static final int CHILDREN = 4013;
	public static final int CLOTHING_ACCESSORIES = 4014;
	public static final int OTHER = 4015;

	public ProductCategory() {
	}

	/**
	 * Clears the shared list and refills it category by category, so the result follows the order
	 * of the blocks below and, within each block, the order of the resource array. Because the
	 * same list is returned every time, a list obtained earlier is emptied and refilled by the
	 * next call rather than kept as a snapshot.
	 */
	public ArrayList<ProductCatalogItem> getCategory(Context c) {
		String[] listAll;

		// Without this clear, each call would append another full copy of the catalog.
		listProduct.clear();

		// Each block reads one string array and tags every name in it with that block's code; an
		// empty array adds nothing.
		listAll = c.getResources().getStringArray(R.array.MEAT);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(MEAT, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.DAIRY);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(DAIRY, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.CONFECTIONS);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(CONFECTIONS, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.VEGETABLES_FRUITS);
		for (int i = 0; i < listAll.length; i++) {
			listProduct
					.add(new ProductCatalogItem(VEGETABLES_FRUITS, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.FISH);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(FISH, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.CANNED_FOOD);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(CANNED_FOOD, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.FROZEN);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(FROZEN, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.BAKERY);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(BAKERY, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.GROCERY);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(GROCERY, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.BEVERAGES);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(BEVERAGES, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.COSMETICS);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(COSMETICS, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.HOMEWARE);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(HOMEWARE, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.PET);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(PET, listAll[i]));
		}

		listAll = c.getResources().getStringArray(R.array.CHILDREN);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(CHILDREN, listAll[i]));
		}

		// The array resource is named differently from the constant, but its items are still
		// tagged CLOTHING_ACCESSORIES.
		listAll = c.getResources().getStringArray(R.array.CLOTHES_AND_ACCESSORIES);
		for (int i = 0; i < listAll.length; i++) {
			listProduct.add(new ProductCatalogItem(CLOTHING_ACCESSORIES, listAll[i]));
		}

		// OTHER has no block, so no catalog item ever carries that code.
		return listProduct;
	}

	/**
	 * Maps a code to its localized label through a switch; for example 4003 gives
	 * cat_vegetables_and_fruits, while an unknown value such as 9999 falls to the default and gets
	 * the same cat_other text as OTHER.
	 */
	public String getCategoryName(Context c, int categoryId) {
		String category;
		switch (categoryId) {
		case ProductCategory.MEAT:
			category = c.getResources().getString(R.string.cat_meat);
			break;

		case ProductCategory.DAIRY:
			category = c.getResources().getString(R.string.cat_dairy);
			break;

		case ProductCategory.CONFECTIONS:
			category = c.getResources().getString(R.string.cat_confections);
			break;

		case ProductCategory.VEGETABLES_FRUITS:
			category = c.getResources().getString(R.string.cat_vegetables_and_fruits);
			break;

		case ProductCategory.FISH:
			category = c.getResources().getString(R.string.cat_fish);
			break;

		case ProductCategory.CANNED_FOOD:
			category = c.getResources().getString(R.string.cat_canned_food);
			break;

		case ProductCategory.FROZEN:
			category = c.getResources().getString(R.string.cat_frozen);
			break;

		case ProductCategory.BAKERY:
			category = c.getResources().getString(R.string.cat_bakery);
			break;

		case ProductCategory.GROCERY:
			category = c.getResources().getString(R.string.cat_grocery);
			break;

		case ProductCategory.BEVERAGES:
			category = c.getResources().getString(R.string.cat_beverages);
			break;

		case ProductCategory.COSMETICS:
			category = c.getResources().getString(R.string.cat_cosmetics);
			break;

		case ProductCategory.HOMEWARE:
			category = c.getResources().getString(R.string.cat_homeware);
			break;

		case ProductCategory.PET:
			category = c.getResources().getString(R.string.cat_pet);
			break;

		case ProductCategory.CHILDREN:
			category = c.getResources().getString(R.string.cat_children);
			break;

		case ProductCategory.CLOTHING_ACCESSORIES:
			category = c.getResources().getString(R.string.cat_clothing_accessories);
			break;

		case ProductCategory.OTHER:
			category = c.getResources().getString(R.string.cat_other);
			break;

		default:
			category = c.getResources().getString(R.string.cat_other);
			break;
		}

		return category;
	}

	/**
	 * Returns a new list on each call, so callers may change it freely; the order is fixed here
	 * with OTHER first and differs from the numeric order of the codes, for example CONFECTIONS
	 * (4002) sits tenth, after VEGETABLES_FRUITS (4003).
	 */
	public ArrayList<Integer> getListCategory() {
		ArrayList<Integer> listCategory = new ArrayList<Integer>();

		// Sixteen entries, one per code, none repeated.
		listCategory.add(ProductCategory.OTHER);
		listCategory.add(ProductCategory.MEAT);
		listCategory.add(ProductCategory.DAIRY);
		listCategory.add(ProductCategory.VEGETABLES_FRUITS);
		listCategory.add(ProductCategory.FISH);
		listCategory.add(ProductCategory.FROZEN);
		listCategory.add(ProductCategory.CANNED_FOOD);
		listCategory.add(ProductCategory.BAKERY);
		listCategory.add(ProductCategory.GROCERY);
		listCategory.add(ProductCategory.CONFECTIONS);
		listCategory.add(ProductCategory.BEVERAGES);
		listCategory.add(ProductCategory.CHILDREN);
		listCategory.add(ProductCategory.COSMETICS);
		listCategory.add(ProductCategory.PET);
		listCategory.add(ProductCategory.HOMEWARE);
		listCategory.add(ProductCategory.CLOTHING_ACCESSORIES);

		return listCategory;
	}
}
