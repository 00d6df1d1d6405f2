/*
 * Holds one donation option as a fixed set of id, price text, name, description and drawable
 * resource id, all set by the constructor and only read back through getters.
 */
package geo.reminder.objects;

public class DonateInApp {

	/**
	 * Five string keys exposed for callers; nothing in this class compares idDonate against them.
	 */
	public final static String DONATE = "start";
	public final static String ECONOM = "econom";
	public final static String DONATE_PREMIUM = "donate_premium";
	public final static String DONATE_DOUBLE = "donate";
	public final static String DONATE_GOLD = "donate_gold";
	
	private String idDonate, price, name, description;
	private int resId;
	
	public DonateInApp(String idDonate, String price, String name, String description, int logo){
		this.idDonate = idDonate;
		this.price = price;
		this.name = name;
		this.description = description;
		this.resId = logo;
	}
	
	public int getResId(){
		return this.resId;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getName(){
		return name;
	}
	
	public String getIdDonate(){
		return idDonate;
	}
	
	public String getPrice(){
		return price;
	}
}
