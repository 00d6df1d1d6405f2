/*
 * One shopping-list entry with a title, category code, quantity, unit code, bought flag and
 * comment, identified by a random UUID assigned at creation.
 */
package geo.reminder.shoplist;

import java.util.UUID;

public class Product
{
	private UUID idProduct;
    private String mTitle;
    private int mCategory, mUnitProduct;
    private float mCount;
    /**
     * New products start unbought with an empty, non-null comment, while the title stays null
     * until setTitle is called.
     */
    private boolean isBought = false;
    private String mComment = "";

    public Product() {
    	this.idProduct = UUID.randomUUID();
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		mCategory = category;
	}

	public float getCount() {
		return mCount;
	}

	public void setCount(float count) {
		this.mCount = count;
	}

	public boolean isBought() {
		return isBought;
	}

	public void setBought(boolean isBought) {
		this.isBought = isBought;
	}

	public String getComment() {
		return mComment;
	}

	public void setComment(String comment) {
	    this.mComment = comment;
	}

	public int getUnitProduct() {
		return mUnitProduct;
	}

	public void setUnitProduct(int unitProduct) {
		this.mUnitProduct = unitProduct;
	}

	public UUID getIdProduct() {
		return idProduct;
	}

	/**
	 * Replaces the random id given by the constructor, letting a caller give this object the id of
	 * an existing product instead.
	 */
	public void setIdProduct(UUID idProduct) {
		this.idProduct = idProduct;
	}
}
