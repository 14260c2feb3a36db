package sale.app.kidsmemory.model;

import android.widget.ImageView;

/**
 * One cell of the game board: its view and its column (x) and row (y).
 */
public class Card {

	public int x;
	public int y;
	public ImageView button;

	/**
	 * Takes the view first, then column x and row y.
	 */
	public Card(ImageView button, int x, int y) {
		this.x = x;
		this.y = y;
		this.button = button;
	}
}
