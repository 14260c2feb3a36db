/*
 * Drives the Home screen under Robolectric, writing settings through the same SharedPreferences
 * the screen reads. It checks that the level and category labels follow the stored settings on
 * resume, that each button starts its screen, and that the remove-ads button reacts to billing.
 * Billing is steered by IabHelper.recordPurchase and IabHelper.setBillingAvailable. Each start
 * drains the main looper so the billing setup and the inventory query answer before anything is
 * checked. The settings dialog must store its checkboxes, and the exit dialog must share the store
 * link or send the user to the launcher.
 */
package sale.app.kidsmemory.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.utils.SettingsPreferences;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The product id recorded as bought; it has to be the id Home asks billing for, or the
     * recorded purchase is not seen.
     */
    private static final String REMOVE_ADS_SKU = "com.tmstudio.memorygame.removeads";

    /**
     * The application context reaches the same preferences file that Home reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts Home and lets the billing setup and inventory query answer. */
    private ActivityController<HomeActivity> startHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Runs the billing setup and inventory query callbacks posted to the main looper; without
        // it the remove-ads button may not yet reflect ownership.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String startedBy(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the latest
        // button's start.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void labelsFollowTheStoredSettingsOnResume() {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        assertEquals("4 x 4", text(home, R.id.levels_values_textview));
        assertEquals("Games", text(home, R.id.category_values_textview));

        SettingsPreferences.setColumn(context, 5);
        SettingsPreferences.setRow(context, 6);
        SettingsPreferences.setCategoryPosition(context, 12);
        // The labels refresh on resume: 5 columns and 6 rows read "5 x 6", column first, and
        // category 12 reads "Mixed".
        controller.pause().resume();
        assertEquals("5 x 6", text(home, R.id.levels_values_textview));
        assertEquals("Mixed", text(home, R.id.category_values_textview));
    }

    @Test
    public void eachButtonOpensItsScreen() {
        HomeActivity home = startHome().get();
        assertEquals(GameActivity.class.getName(), startedBy(home, R.id.play_imageview));
        assertEquals(CategoryActivity.class.getName(), startedBy(home, R.id.category_view));
        assertEquals(LevelActivity.class.getName(), startedBy(home, R.id.levels_view));
        assertEquals(MoreActivity.class.getName(), startedBy(home, R.id.more_app_view));
    }

    @Test
    public void anUnpaidPurchaseFlowLeavesTheAdsOn() {
        ActivityController<HomeActivity> controller = startHome();
        View removeAds = controller.get().findViewById(R.id.inapp_purchase_view);
        assertEquals(View.VISIBLE, removeAds.getVisibility());

        // With no purchase recorded the flow ends without one, so the button stays visible and
        // ads_removed stays false.
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertFalse(SettingsPreferences.isAdsRemoved(context));
        controller.destroy();
    }

    @Test
    public void aRecordedPurchaseHidesTheButton() {
        HomeActivity home = startHome().get();
        // The purchase is recorded before the tap so the purchase flow reports the product as
        // bought.
        IabHelper.recordPurchase(context, REMOVE_ADS_SKU);
        home.findViewById(R.id.inapp_purchase_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.inapp_purchase_view).getVisibility());
        assertTrue(SettingsPreferences.isAdsRemoved(context));

        // The inventory query of the next start reports it owned too.
        SettingsPreferences.setAdsRemoved(context, false);
        // ads_removed was cleared just before, so the hidden button on this fresh start comes from
        // the inventory query alone.
        assertEquals(View.INVISIBLE, startHome().get().findViewById(R.id.inapp_purchase_view).getVisibility());
    }

    @Test
    public void aFailedBillingSetupShowsTheErrorOnRemoveAds() {
        // Billing is made unavailable before Home starts so setup fails; the tap then shows
        // login_needed_message instead of a purchase flow.
        IabHelper.setBillingAvailable(context, false);
        HomeActivity home = startHome().get();
        home.findViewById(R.id.inapp_purchase_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.login_needed_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theSettingsDialogStoresItsCheckboxes() {
        HomeActivity home = startHome().get();
        home.findViewById(R.id.settings_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox sound = dialog.findViewById(R.id.sound_checkbox);
        CheckBox vibration = dialog.findViewById(R.id.vibration_checkbox);
        CheckBox random = dialog.findViewById(R.id.random_category_checkbox);
        // The initial checkbox states match the SettingsPreferences defaults: sound on, vibration
        // on, random category off.
        assertTrue(sound.isChecked() && vibration.isChecked() && !random.isChecked());

        sound.performClick();
        vibration.performClick();
        random.performClick();
        // Lets any work posted by the checkbox handlers finish before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsPreferences.isSoundON(context));
        assertFalse(SettingsPreferences.isVibrationON(context));
        assertTrue(SettingsPreferences.isRandomCategory(context));
        dialog.findViewById(R.id.close_imageview).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theExitDialogSharesTheStoreLinkOrGoesHome() {
        HomeActivity home = startHome().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the
        // store link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=sale.app.kidsmemory"));

        home.onBackPressed();
        // The negative button starts the launcher's home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }
}
