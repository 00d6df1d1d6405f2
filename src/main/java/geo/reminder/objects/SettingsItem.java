package geo.reminder.objects;

/**
 * One row of the settings list: its title, a short description and the id that tells which
 * setting a tap opens.
 */
public class SettingsItem {

	private String name, description;
	private int id;

	/**
	 * A plain holder; the values are kept exactly as given.
	 */
	public SettingsItem(String name, String description, int id) {
		this.name = name;
		this.description = description;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}
}
