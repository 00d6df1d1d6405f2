/*
 * Pairs a catalog product name with the category code it was loaded under.
 */
package geo.reminder.shoplist;

public class ProductCatalogItem {
	private String mProductName;
	private int mCategoryId;

	public ProductCatalogItem(int id, String name) {
		this.mCategoryId = id;
		this.mProductName = name;
	}

	public String getProductName() {
		return mProductName;
	}
	
	public int getCategoryId(){
		return mCategoryId;
	}
}
