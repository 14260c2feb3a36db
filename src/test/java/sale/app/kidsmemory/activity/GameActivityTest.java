/*
 * Plays the memory game through real taps on the board GameActivity builds, starting it through
 * Home's play button. The helpers flatten the table into row-major card views, tell face-up cards
 * by their background drawable, and treat a card as matched once it is no longer VISIBLE. The pair
 * check runs on a timer thread in real time, so each try sleeps and then drains the main looper
 * before reading the result. playToWin remembers every face it has turned and plays known pairs
 * first. The tests cover winning and restarting, the category advance when random category is on,
 * mismatches, repeated taps and the back confirmation.
 */
package sale.app.kidsmemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.ResourcesContentManager;
import sale.app.kidsmemory.utils.SettingsPreferences;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Starts the game as Home's play button does and waits until the board is dealt. */
    private GameActivity startGame() {
        // Going through Home makes the game start from the same intent that the play button
        // builds.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.play_imageview).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // idleFor advances the looper's clock, not real time, and runs the dealing tasks posted
        // within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    private static List<View> cards(GameActivity game) {
        List<View> cards = new ArrayList<View>();
        // The table is the first child of game_table_row; reading rows then cells gives row-major
        // order, so on 4 x 4 card index = row * 4 + column.
        ViewGroup table = (ViewGroup) ((ViewGroup) game.findViewById(R.id.game_table_row)).getChildAt(0);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cards.add(row.getChildAt(c));
            }
        }
        return cards;
    }

    /** Lets the 1.3 s pair check, which runs on a timer thread, reach the main looper. */
    private static void waitForPairCheck() throws InterruptedException {
        // 1500 ms of real sleep outlasts the 1.3 s timer, which does not follow the looper's
        // clock; idle then runs what the timer posted to the main thread.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(GameActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static boolean shown(View card) {
        return card.getVisibility() == View.VISIBLE;
    }

    /** Another card still on the board whose face was seen to be the same as card i's. */
    private static int partner(List<View> cards, Drawable[] seen, int i) {
        for (int j = 0; j < cards.size(); j++) {
            // Faces are compared by identity (==), so two cards count as a pair only when they
            // share one Drawable object; the null check stops two unseen cards from matching.
            if (j != i && seen[i] != null && seen[j] == seen[i] && shown(cards.get(j))) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Has no upper bound; playToWin calls it only when some card other than except is unseen,
     * because a shown card whose partner had been seen would have been picked as a known pair.
     */
    private static int unseen(Drawable[] seen, int except) {
        for (int j = 0; ; j++) {
            if (j != except && seen[j] == null) {
                return j;
            }
        }
    }

    /** Plays until the won popup shows, remembering every face seen; returns the tries taken. */
    private static int playToWin(GameActivity game) throws InterruptedException {
        List<View> cards = cards(game);
        Drawable[] seen = new Drawable[cards.size()];
        int tries = 0;
        while (!shown(game.findViewById(R.id.popup_view))) {
            int first = -1;
            // A shown card with a seen partner is played first, so every pair already found is
            // matched before any new card is turned.
            for (int i = 0; i < cards.size() && first < 0; i++) {
                if (shown(cards.get(i)) && partner(cards, seen, i) >= 0) {
                    first = i;
                }
            }
            if (first < 0) {
                first = unseen(seen, -1);
            }
            cards.get(first).performClick();
            // The background is read after the tap, when it shows the face.
            seen[first] = cards.get(first).getBackground();
            int second = partner(cards, seen, first);
            if (second < 0) {
                // When the first card's partner is unknown, an unseen card is turned; this either
                // matches by chance or reveals one more face.
                second = unseen(seen, first);
            }
            cards.get(second).performClick();
            seen[second] = cards.get(second).getBackground();
            waitForPairCheck();
            // Every two taps count as one try, match or not; the pre-increment makes the first
            // pair read "Tries : 1", so a 4 x 4 win takes at least 8 tries.
            assertEquals("Tries : " + ++tries, text(game, R.id.score_textview));
        }
        return tries;
    }

    @Test
    public void aFourByFourGamePlayedThroughTapsEndsInTheWonPopup() throws InterruptedException {
        GameActivity game = startGame();
        // 16 cards come from the default 4 columns by 4 rows.
        assertEquals(16, cards(game).size());
        assertEquals("Tries : 0", text(game, R.id.score_textview));
        assertEquals("L : 4 x 4", text(game, R.id.level_textview));

        int tries = playToWin(game);
        for (View card : cards(game)) {
            assertFalse(shown(card));
        }
        // The won text is mode_won_msg1, a space, the try count, a space and mode_won_msg2.
        assertEquals(game.getString(R.string.mode_won_msg1) + " " + tries + " " + game.getString(R.string.mode_won_msg2),
                text(game, R.id.popup_textview));

        // Tapping the popup starts a new game: the popup goes GONE, the count is back to 0 and all
        // 16 cards are shown again.
        game.findViewById(R.id.popup_view).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.popup_view).getVisibility());
        assertEquals("Tries : 0", text(game, R.id.score_textview));
        for (View card : cards(game)) {
            assertTrue(shown(card));
        }
    }

    @Test
    public void withRandomCategoryTheNextGameTakesTheNextCategoryWrappingAfterTheLast() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Both settings are written before the game starts so GameActivity reads them; position 12
        // is the last category, as the test name states.
        SettingsPreferences.setRandomCategory(context, true);
        SettingsPreferences.setCategoryPosition(context, 12);
        GameActivity game = startGame();
        cards(game).get(0).performClick();
        // The first card's face must be among category 12's images.
        assertTrue(ResourcesContentManager.getInstance().getCardImagesList(context, 12).contains(cards(game).get(0).getBackground()));

        playToWin(game);
        game.findViewById(R.id.popup_view).performClick();
        // The popup tap starts the next game and moves the category from 12 around to 0.
        assertEquals(0, SettingsPreferences.getCategoryPosition(context));
        cards(game).get(0).performClick();
        assertTrue(ResourcesContentManager.getInstance().getCardImagesList(context, 0).contains(cards(game).get(0).getBackground()));
    }

    @Test
    public void twoDifferentFacesTurnBackAndTapsWhileTwoAreUpAreIgnored() throws InterruptedException {
        GameActivity game = startGame();
        List<View> cards = cards(game);
        Drawable back = cards.get(0).getBackground();
        // The loop has no end condition of its own; it returns at the first consecutive pair
        // (0,1), (2,3)... whose faces differ.
        for (int i = 0; ; i += 2) {
            cards.get(i).performClick();
            cards.get(i + 1).performClick();
            // Different background objects after both taps mean the two faces differ.
            boolean mismatch = cards.get(i).getBackground() != cards.get(i + 1).getBackground();
            View third = cards.get(cards.size() - 1);
            // A third tap while two cards are still face up must leave that card showing its back.
            third.performClick();
            assertSame(back, third.getBackground());
            waitForPairCheck();
            if (mismatch) {
                assertSame(back, cards.get(i).getBackground());
                assertSame(back, cards.get(i + 1).getBackground());
                assertTrue(shown(cards.get(i)) && shown(cards.get(i + 1)));
                // The mismatch on pair i is try i / 2 + 1; for i = 4 the count reads "Tries : 3".
                assertEquals("Tries : " + (i / 2 + 1), text(game, R.id.score_textview));
                return;
            }
        }
    }

    @Test
    public void tappingTheFirstCardAgainIsNoTry() {
        GameActivity game = startGame();
        List<View> cards = cards(game);
        Drawable back = cards.get(0).getBackground();
        cards.get(0).performClick();
        // A second tap on the same card keeps it face up and adds no try; only a tap on another
        // card counts one, as the next lines show.
        cards.get(0).performClick();
        assertNotSame(back, cards.get(0).getBackground());
        assertEquals("Tries : 0", text(game, R.id.score_textview));
        cards.get(1).performClick();
        assertEquals("Tries : 1", text(game, R.id.score_textview));
    }

    @Test
    public void backWhileAGameRunsAsksFirst() {
        GameActivity game = startGame();
        // Back during a game opens a confirmation; cancel keeps the game open, and ok finishes it.
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.exit_confirmation), ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(game.isFinishing());
    }
}
