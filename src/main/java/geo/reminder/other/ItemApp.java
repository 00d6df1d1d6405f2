/*
 * Describes one promoted app for display: the constructor maps a numeric code to its icon, title,
 * rating, price label, install count text and package name, pulling localized text from the given
 * Context.
 */
package geo.reminder.other;

import android.content.Context;

import geo.reminder.R;

public class ItemApp {

	/**
	 * The codes skip 2, so only 0, 1 and 3 select an app.
	 */
	public static final int ONE_PIC_MANY_WORD = 0;
	public static final int FLASH_ON_CALL = 1;
	public static final int TWO_PIC_ONE_WORD = 3;
	
	
	private String packageId, nameApp, price, counterLoadApp;
	private double rating;
	private int iconId;
	
	public ItemApp(Context c, int numApp) {
		switch (numApp) {
		case ONE_PIC_MANY_WORD:
			
			iconId = R.drawable.app_onepic;
			nameApp = c.getString(R.string.app_one_pic);
			rating = 4.8;
			price = c.getString(R.string.app_free);
			counterLoadApp = "10000+";
			packageId = "onepic.manywords";
			break;

		case FLASH_ON_CALL:
			
			iconId = R.drawable.app_foc;
			nameApp = "Flash on call";
			rating = 4.7;
			price = c.getString(R.string.app_free);
			// Install counts are kept as ready-formatted display text, not as numbers.
			counterLoadApp = "9,500,000+";
			packageId = "ru.evg.and.app.flashoncall";
			break;
			
		case TWO_PIC_ONE_WORD:
			
			iconId = R.drawable.app_twopic;
			nameApp = c.getString(R.string.app_twopic);
			rating = 4.8;
			price = c.getString(R.string.app_free);
			counterLoadApp = "-";
			packageId = "twopic.oneword";
			break;
			
		// Any other code, 2 included, leaves every string null, rating 0.0 and iconId 0.
		default:
			break;
			
		}
	}

	public int getIconId() {
		return iconId;
	}

	public String getNameApp() {
		return nameApp;
	}

	public double getRating() {
		return rating;
	}

	public String getPrice() {
		return price;
	}

	public String getCounterLoadApp() {
		return counterLoadApp;
	}

	public String getPackageId() {
		return packageId;
	}
}
