/*
 * Holds one card category's name, purchased flag and face drawables; there is no constructor, so
 * each field stays null or false until its setter is called.
 */
package sale.app.kidsmemory.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One card category: its name, whether it is purchased and its card face drawables.
 */
public class CategoryItem {
	private String name;
	private boolean purchased;
	private ArrayList<Drawable> categoryDrawableList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchase(boolean purchased) {
		this.purchased = purchased;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show in this item.
	 */
	public ArrayList<Drawable> getCategoryDrawableList() {
		return categoryDrawableList;
	}

	/**
	 * Keeps the caller's list; later changes to it by the caller show here.
	 */
	public void setCategoryDrawableList(ArrayList<Drawable> categoryDrawableList) {
		this.categoryDrawableList = categoryDrawableList;
	}
}
