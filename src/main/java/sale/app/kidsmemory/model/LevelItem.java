package sale.app.kidsmemory.model;

/**
 * One grid size of the level list: its title ("4 x 4") and whether it is purchased.
 */
public class LevelItem {
	private String title;
	private boolean purchased;

	public String getTitle() {
		return title;
	}

	/**
	 * Kept as display text, such as "4 x 4"; nothing here parses it.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
