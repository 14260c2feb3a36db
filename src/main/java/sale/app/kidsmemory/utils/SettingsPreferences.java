/*
 * Each getter reads one key from the private preferences file and falls back to its default when
 * the key was never written. Each setter writes one key with apply, so a later read in the same
 * process sees the new value at once while the disk write happens in the background and reports no
 * error. The class keeps no state of its own and fetches the preferences object on every call.
 * Values are stored as given, with no range check.
 */
package sale.app.kidsmemory.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game settings, kept in one SharedPreferences file. The grid starts at 4 x 4 with the first
 * category, sound and vibration on, ads shown and no random category.
 */
public class SettingsPreferences {
	/**
	 * Changing this name or any key string below makes previously stored settings read back as
	 * defaults.
	 */
	private static final String PREFS_NAME = "memory_game_settings";
	private static final String COLUMN = "column";
	private static final String ROW = "row";
	private static final String CATEGORY_POSITION = "category_position";
	private static final String SOUND = "sound";
	private static final String VIBRATION = "vibration";
	private static final String ADS_REMOVED = "ads_removed";
	private static final String RANDOM_CATEGORY = "random_category";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Default 4 columns, with the row default of 4, gives the "4 x 4" first level.
	 */
	public static int getColumn(Context context) {
		return getPreferences(context).getInt(COLUMN, 4);
	}

	public static void setColumn(Context context, int column) {
		// apply does not wait for the write; a value set here is read back by getColumn straight
		// away.
		getPreferences(context).edit().putInt(COLUMN, column).apply();
	}

	public static int getRow(Context context) {
		return getPreferences(context).getInt(ROW, 4);
	}

	public static void setRow(Context context, int row) {
		getPreferences(context).edit().putInt(ROW, row).apply();
	}

	/**
	 * Default 0 selects the first category.
	 */
	public static int getCategoryPosition(Context context) {
		return getPreferences(context).getInt(CATEGORY_POSITION, 0);
	}

	public static void setCategoryPosition(Context context, int position) {
		// No bounds check: any int is stored, for example 12 in the tests.
		getPreferences(context).edit().putInt(CATEGORY_POSITION, position).apply();
	}

	public static boolean isSoundON(Context context) {
		return getPreferences(context).getBoolean(SOUND, true);
	}

	public static void setSound(Context context, boolean on) {
		getPreferences(context).edit().putBoolean(SOUND, on).apply();
	}

	public static boolean isVibrationON(Context context) {
		return getPreferences(context).getBoolean(VIBRATION, true);
	}

	public static void setVibration(Context context, boolean on) {
		getPreferences(context).edit().putBoolean(VIBRATION, on).apply();
	}

	public static boolean isAdsRemoved(Context context) {
		return getPreferences(context).getBoolean(ADS_REMOVED, false);
	}

	public static void setAdsRemoved(Context context, boolean removed) {
		getPreferences(context).edit().putBoolean(ADS_REMOVED, removed).apply();
	}

	public static boolean isRandomCategory(Context context) {
		return getPreferences(context).getBoolean(RANDOM_CATEGORY, false);
	}

	public static void setRandomCategory(Context context, boolean random) {
		getPreferences(context).edit().putBoolean(RANDOM_CATEGORY, random).apply();
	}
}
