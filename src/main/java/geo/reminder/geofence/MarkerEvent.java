/*
 * Holds one map marker's state: a UUID identity, title, coordinates, area, date, one of the three
 * type codes, a product list, flags for notifying on entering and on leaving, and the last
 * recorded transition type. Everything is read and written through plain accessors; only the
 * product list is owned by the object and changed in place.
 */
package geo.reminder.geofence;

import geo.reminder.shoplist.Product;

import java.util.ArrayList;
import java.util.UUID;

public class MarkerEvent {

    private UUID mMarkerId;
    private String mTitle;
    private Double mLat;
    private Double mLng;
    private int mArea;
    private long mDate;

    private ArrayList<Product> shopList = new ArrayList<>();

    private int mType;

    private boolean isNotifyEnter;

    private boolean isNotifyExit;

    /**
     * Stays 0 until setLastTransitionType records a transition.
     */
    private int mLastTransitionType = 0;

    public static final int TYPE_SHOP_LIST = 100;
    public static final int TYPE_PLACE = 101;
    public static final int TYPE_REMINDERS = 102;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Returns the id as text; throws if setMarkerId was given null.
     */
    public String getMarkerId() {
        return mMarkerId.toString();
    }


    public void setMarkerId(UUID mMarkerId) {
        this.mMarkerId = mMarkerId;
    }


    public String getTitle() {
        return mTitle;
    }



    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }



    public Double getLat() {
        return mLat;
    }


    public void setLat(Double mLat) {
        this.mLat = mLat;
    }

    public Double getLng() {
        return mLng;
    }

    public void setLng(Double mLng) {
        this.mLng = mLng;
    }

    public int getArea() {
        return mArea;
    }

    public void setArea(int mArea) {
        this.mArea = mArea;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    /**
     * Copies the given products into the owned list instead of keeping the caller's list, so later
     * changes to the argument are not seen here.
     */
    public void setProductsList(ArrayList<Product> products) {
        this.shopList.clear();
        this.shopList.addAll(products);
    }

    public void removeProductFromShopList(Product product) {
        this.shopList.remove(product);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter this marker.
     */
    public ArrayList<Product> getShopList() {
        return shopList;
    }

    /**
     * Every new marker starts with a random id until setMarkerId replaces it.
     */
    public MarkerEvent() {
        mMarkerId = UUID.randomUUID();
    }

    public boolean isNotifyEnter() {
        return isNotifyEnter;
    }

    public void setNotifyEnter(boolean notify) {
        isNotifyEnter = notify;
    }

    public int getLastTransitionType() {
        return mLastTransitionType;
    }

    public void setLastTransitionType(int last) {
        mLastTransitionType = last;
    }

    public boolean isNotifyExit() {
        return isNotifyExit;
    }

    public void setNotifyExit(boolean notifyExit) {
        isNotifyExit = notifyExit;
    }
}
