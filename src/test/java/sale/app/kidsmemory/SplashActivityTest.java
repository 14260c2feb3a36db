/*
 * Starts the splash screen under Robolectric and checks that it shows the application's splash
 * bitmap. It then advances the paused main looper by two seconds so the delayed hand-off runs. It
 * checks that Home is started and the splash finishes, then builds Home from that captured intent
 * and checks the default level and category labels.
 */
package sale.app.kidsmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import sale.app.kidsmemory.activity.HomeActivity;
import sale.app.kidsmemory.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensHomeAfterTwoSecondsShowingTheFirstLevelAndCategory() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ImageView image = splash.findViewById(R.id.splash_imageview);
        // assertSame requires the very same Bitmap object the application holds, not just an equal
        // image.
        assertSame(MemoryGameApplication.getSplashImage(), ((BitmapDrawable) image.getDrawable()).getBitmap());
        // idleFor moves the looper's clock forward and runs only tasks due within 2000 ms; a
        // shorter span leaves no started activity and next is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The labels come from the settings defaults: 4 columns by 4 rows and category 0, shown as
        // "Games".
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("4 x 4", ((TextView) home.findViewById(R.id.levels_values_textview)).getText().toString());
        assertEquals("Games", ((TextView) home.findViewById(R.id.category_values_textview)).getText().toString());
    }
}
