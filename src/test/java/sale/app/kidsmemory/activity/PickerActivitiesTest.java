/*
 * Robolectric tests that open the category and level pickers, from Home or directly, tap items,
 * and press OK or back. They then read SettingsPreferences, Home's labels after a pause and
 * resume, and the board of a newly started GameActivity. Each picker starts with a loading dialog
 * and fills its list from a load task, so startPicker must run before any item is read or tapped.
 * The assertions assume the defaults of category 0 and 4 x 4.
 */
package sale.app.kidsmemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.ResourcesContentManager;
import sale.app.kidsmemory.utils.SettingsPreferences;

@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {
    /**
     * Maps each level list position to {columns, rows}; for example, position 3 gives 5 columns by
     * 6 rows, which Home shows as "5 x 6".
     */
    private static final int[][] LEVELS = {{4, 4}, {4, 5}, {4, 6}, {5, 6}, {6, 6}};

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the picker with the intent Home sends, and waits until its load task fills the list. */
    private static <T extends Activity> T startPicker(Class<T> pickerClass, Intent intent, int listId) throws InterruptedException {
        // Only create() runs here, so the loading dialog can be checked before start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(pickerClass, intent).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        T picker = controller.start().resume().visible().get();
        AbsListView list = picker.findViewById(listId);
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds in all, so the load task can
        // finish off the main thread. Idling the main looper then delivers the result that fills
        // the list.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The dialog must be dismissed once the list has items, whether the loop ended because
        // items arrived or because it timed out.
        assertFalse(loading.isShowing());
        return picker;
    }

    /**
     * Used by tests that open a picker without going through Home, passing no intent.
     */
    private static <T extends Activity> T startPicker(Class<T> pickerClass, int listId) throws InterruptedException {
        return startPicker(pickerClass, null, listId);
    }

    private static View item(Activity picker, int listId, int position) {
        AbsListView list = picker.findViewById(listId);
        // Builds a fresh view from the adapter rather than reading a list child, so any position
        // can be checked and the view reflects the selection at call time.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapItem(Activity picker, int listId, int position) {
        AbsListView list = picker.findViewById(listId);
        // The position doubles as the item id in the click callback.
        list.performItemClick(item(picker, listId, position), position, position);
    }

    private static boolean levelSelected(LevelActivity picker, int position) {
        ImageView radio = item(picker, R.id.list_view, position).findViewById(R.id.lock_imageview);
        // The radio's state is read from the resource its background drawable was created from, so
        // selected means the radio_selected drawable.
        return shadowOf(radio.getBackground()).getCreatedFromResId() == R.drawable.radio_selected;
    }

    private static String label(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static GameActivity startGame() {
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        // Gives the game 100 ms of main-looper time to run the work it posts while building the
        // board.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    @Test
    public void aPickedCategoryIsStoredOnOkForHomeAndTheNextGame() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.category_view).performClick();
        // Uses the intent Home actually fired on the click, so the picker receives whatever Home
        // put in it.
        CategoryActivity picker = startPicker(CategoryActivity.class, shadowOf(home.get()).getNextStartedActivity(), R.id.grid_view);
        String[] names = context.getResources().getStringArray(R.array.categories);
        // The adapter must report 13 cells, while the loop checks only as many as the categories
        // string array holds.
        assertEquals(13, ((AbsListView) picker.findViewById(R.id.grid_view)).getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View cell = item(picker, R.id.grid_view, i);
            assertEquals(names[i] + " 18", ((TextView) cell.findViewById(R.id.title_textview)).getText().toString());
            assertEquals(View.GONE, cell.findViewById(R.id.lock_imageview).getVisibility());
            // On first open only the stored default, position 0, carries the check mark.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.check_imageview).getVisibility());
        }

        // Tapping moves the check from 0 to 7 but stores nothing until OK.
        tapItem(picker, R.id.grid_view, 7);
        assertEquals(View.GONE, item(picker, R.id.grid_view, 0).findViewById(R.id.check_imageview).getVisibility());
        assertEquals(View.VISIBLE, item(picker, R.id.grid_view, 7).findViewById(R.id.check_imageview).getVisibility());
        picker.findViewById(R.id.ok_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(7, SettingsPreferences.getCategoryPosition(context));

        // Pausing and resuming makes Home refresh its labels from the stored settings.
        home.pause().resume();
        assertEquals(names[7], label(home.get(), R.id.category_values_textview));
        GameActivity game = startGame();
        // Walks from the game table row to its first child, then that child's first row, then that
        // row's first card.
        View card = ((ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.game_table_row)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Clicking turns the card face up, so its background must be one of category 7's card
        // images.
        card.performClick();
        assertTrue(ResourcesContentManager.getInstance().getCardImagesList(context, 7).contains(card.getBackground()));
    }

    @Test
    public void aPickedLevelIsStoredOnOkForHomeAndTheNextGame() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.levels_view).performClick();
        LevelActivity picker = startPicker(LevelActivity.class, shadowOf(home.get()).getNextStartedActivity(), R.id.list_view);
        String[] titles = context.getResources().getStringArray(R.array.total_levels);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) item(picker, R.id.list_view, i).findViewById(R.id.title_textview)).getText().toString());
            assertEquals(i == 0, levelSelected(picker, i));
        }

        tapItem(picker, R.id.list_view, 3);
        assertTrue(levelSelected(picker, 3) && !levelSelected(picker, 0));
        picker.findViewById(R.id.ok_button).performClick();
        assertTrue(picker.isFinishing());
        // Position 3 is {5, 6} in LEVELS.
        assertEquals(5, SettingsPreferences.getColumn(context));
        assertEquals(6, SettingsPreferences.getRow(context));

        home.pause().resume();
        assertEquals("5 x 6", label(home.get(), R.id.levels_values_textview));
        ViewGroup table = (ViewGroup) ((ViewGroup) startGame().findViewById(R.id.game_table_row)).getChildAt(0);
        // The board has one child per row and one card per column, so 6 rows of 5 cards.
        assertEquals(6, table.getChildCount());
        assertEquals(5, ((ViewGroup) table.getChildAt(0)).getChildCount());
    }

    @Test
    public void levelPositionsAndStoredPairsMapBothWaysAndAnUnknownPairFallsBackToFourByFour() throws InterruptedException {
        for (int position = 0; position < LEVELS.length; position++) {
            LevelActivity picker = startPicker(LevelActivity.class, R.id.list_view);
            tapItem(picker, R.id.list_view, position);
            picker.findViewById(R.id.ok_button).performClick();
            assertEquals(LEVELS[position][0], SettingsPreferences.getColumn(context));
            assertEquals(LEVELS[position][1], SettingsPreferences.getRow(context));
            // Reopening must preselect the stored position, proving the pair maps back to the same
            // list index.
            assertTrue(levelSelected(startPicker(LevelActivity.class, R.id.list_view), position));
        }

        // 5 x 5 matches no LEVELS entry, so the picker selects position 0 and OK stores 4 x 4.
        SettingsPreferences.setColumn(context, 5);
        SettingsPreferences.setRow(context, 5);
        LevelActivity picker = startPicker(LevelActivity.class, R.id.list_view);
        assertTrue(levelSelected(picker, 0));
        picker.findViewById(R.id.ok_button).performClick();
        assertEquals(4, SettingsPreferences.getColumn(context));
        assertEquals(4, SettingsPreferences.getRow(context));
    }

    @Test
    public void leavingAPickerWithoutOkStoresNothing() throws InterruptedException {
        CategoryActivity category = startPicker(CategoryActivity.class, R.id.grid_view);
        tapItem(category, R.id.grid_view, 5);
        // Back instead of OK must leave the default category 0 in place.
        category.onBackPressed();
        assertEquals(0, SettingsPreferences.getCategoryPosition(context));

        LevelActivity level = startPicker(LevelActivity.class, R.id.list_view);
        tapItem(level, R.id.list_view, 4);
        level.onBackPressed();
        assertEquals(4, SettingsPreferences.getColumn(context));
        assertEquals(4, SettingsPreferences.getRow(context));
    }

    @Test
    public void theBannerShowsUnlessAdsAreRemoved() throws InterruptedException {
        ViewGroup banner = startPicker(LevelActivity.class, R.id.list_view).findViewById(R.id.bottom_ads_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The visible banner holds exactly one child, the ad view.
        assertEquals(1, banner.getChildCount());

        // The flag is read when each picker starts, so both pickers opened afterwards hide the
        // banner.
        SettingsPreferences.setAdsRemoved(context, true);
        assertEquals(View.GONE, startPicker(CategoryActivity.class, R.id.grid_view).findViewById(R.id.bottom_ads_view).getVisibility());
        assertEquals(View.GONE, startPicker(LevelActivity.class, R.id.list_view).findViewById(R.id.bottom_ads_view).getVisibility());
    }
}
