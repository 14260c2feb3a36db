/*
 * Opens More through Home's button, then checks the about dialog and the three link rows. It also
 * follows the check-for-updates row into MoreQuranAppActivity and taps its first entry. The last
 * test turns on activity checking and registers only a browser for http and https. The market
 * links can then no longer start, and the rate and more-apps rows must fall back to web store
 * addresses.
 */
package sale.app.kidsmemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sale.app.kidsmemory.R;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private static MoreActivity startMore() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.more_app_view).performClick();
        // Builds More from the intent Home actually started, so it sees whatever Home put in it.
        return Robolectric.buildActivity(MoreActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static Intent openedBy(MoreActivity more, int rowId) {
        more.findViewById(rowId).performClick();
        // Taps the row and takes the intent it started; each call removes that intent, so the next
        // call sees only its own.
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheAppNameAndVersionCode() {
        MoreActivity more = startMore();
        more.findViewById(R.id.about_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(more.getString(R.string.about), ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        String message = ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString();
        assertTrue(message.startsWith(more.getString(R.string.app_name_message) + " " + more.getString(R.string.app_name)));
        // The version code 1 appears after app_version and is followed by a newline.
        assertTrue(message.contains(more.getString(R.string.app_version) + " 1\n"));
        assertTrue(message.endsWith(more.getString(R.string.response_message)));
        assertEquals("support@studio.example", ((TextView) dialog.findViewById(R.id.email_textview)).getText().toString());
        // With cancel hidden, the about dialog has only its ok button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());

        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theAppsListOpensTheTappedEntrysLink() {
        // The check-for-updates row starts MoreQuranAppActivity.
        Intent intent = openedBy(startMore(), R.id.checkfor_updates_layout);
        MoreQuranAppActivity apps = Robolectric.buildActivity(MoreQuranAppActivity.class, intent).setup().get();
        // android.R.id.content holds the view passed to setContentView, so its first child is the
        // ListView built in code.
        ListView list = (ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
        // A null convertView makes getView inflate a fresh row for entry 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(apps.getString(R.string.app_name), ((TextView) row.findViewById(R.id.title_textview)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.description_textview)).getText().toString().isEmpty());
        assertNotNull(((ImageView) row.findViewById(R.id.icon_imageview)).getDrawable());

        // Position 0 reaches the click listener, which opens entry 0's app_link.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=sale.app.kidsmemory", opened.getDataString());
    }

    @Test
    public void shareAndStoreRowsOpenTheStoreAndFallBackToTheWebWithoutIt() {
        MoreActivity more = startMore();
        Intent share = openedBy(more, R.id.share_layout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(more.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link uses http, while the list entry's link uses https.
        assertEquals("http://play.google.com/store/apps/details?id=sale.app.kidsmemory", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=sale.app.kidsmemory", openedBy(more, R.id.rate_us_layout).getDataString());
        assertEquals("market://search?q=pub:ExampleStudio", openedBy(more, R.id.moreapp_layout).getDataString());

        // Without a store app only a browser handles the links.
        Application application = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no registered activity resolves
        // fails, so the market links cannot open.
        shadowOf(application).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // The registered browser handles only ACTION_VIEW with http or https data.
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The fallbacks differ: rate opens the http details page, and more-apps opens the https
        // developer page.
        assertEquals("http://play.google.com/store/apps/details?id=sale.app.kidsmemory", openedBy(more, R.id.rate_us_layout).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio&hl=en", openedBy(more, R.id.moreapp_layout).getDataString());
    }
}
