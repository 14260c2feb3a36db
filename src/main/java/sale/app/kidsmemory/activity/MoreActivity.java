/*
 * Shows a menu screen whose rows open another activity, an about dialog, a share chooser, this
 * app's store page and the developer's store search, with ads unless settings say they are
 * removed. onCreate sets the layout, keeps the activity as mContext and calls initAds, which sets
 * up the bottom banner and then asks for an interstitial that shows itself once loaded. Row clicks
 * arrive through viewClickHandler and are sent on by view id. The about dialog lives in
 * mCustomDialog, which is replaced on each opening and dismissed, along with the ad listener, in
 * onDestroy.
 */
package sale.app.kidsmemory.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import sale.app.kidsmemory.BaseActivity;
import sale.app.kidsmemory.MemoryGameApplication;
import sale.app.kidsmemory.R;
import sale.app.kidsmemory.utils.AppUtils;
import sale.app.kidsmemory.utils.SettingsPreferences;

public class MoreActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and cleared in onDestroy; the ad checks, package lookups
     * and dialog creation read it.
     */
    private Context mContext;
    private InterstitialAd mInterstitialAds;
    private RelativeLayout mAdsView;
    /**
     * The about dialog now on screen, if any; showAboutCustomDialog dismisses the old one before
     * making a new one, so at most one exists.
     */
    private Dialog mCustomDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_layout);
        this.mContext = this;
        this.initAds();
    }

    /**
     * The banner container is looked up once and kept. It is shown with a banner added unless ads
     * are removed, and is otherwise GONE so it takes no space. The interstitial is tried either
     * way, because initInteristitialAds makes its own check.
     */
    private void initAds() {
        if (this.mAdsView == null) {
            this.mAdsView = (RelativeLayout) this.findViewById(R.id.bottom_ads_view);
        }
        if (!SettingsPreferences.isAdsRemoved(this.mContext)) {
            this.mAdsView.setVisibility(View.VISIBLE);
            AppUtils.addAdsBannerView(this,this.mAdsView);
        } else {
            this.mAdsView.setVisibility(View.GONE);
        }
        this.initInteristitialAds();
    }

    private void initInteristitialAds() {
        // Both network access and ads not removed are needed; otherwise mInterstitialAds stays
        // null, and onDestroy checks for that.
        if (AppUtils.isInternetConnected(this.mContext) && !SettingsPreferences.isAdsRemoved(this.mContext)) {
            //-------------------- add interistial ads code begin ------------------------//
            this.mInterstitialAds = new InterstitialAd(this);
            this.mInterstitialAds.setAdUnitId(this.getString(R.string.admob_interistial_ads_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.mInterstitialAds.loadAd(adRequest);
            // The listener shows the ad as soon as it has loaded, so it appears over this screen
            // without any tap.
            this.mInterstitialAds.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (MoreActivity.this.mInterstitialAds.isLoaded()) {
                        MoreActivity.this.mInterstitialAds.show();
                    }
                }
            });
            //-------------------- add interistial ads code end ------------------------//
        }
    }

    /**
     * Receives clicks from the menu rows and chooses the action by view id; a view whose id is not
     * listed does nothing.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.checkfor_updates_layout:
                this.startActivity(new Intent(this,MoreQuranAppActivity.class));
                break;
            case R.id.about_layout:
                this.aboutClicked();
                break;
            case R.id.share_layout:
                this.shareClicked(getString(R.string.share_subject),MemoryGameApplication.getAppUrl());
                break;
            // The rate row opens this app's own store page through updateClicked.
            case R.id.rate_us_layout:
                this.updateClicked();
                break;
            case R.id.moreapp_layout:
                this.moreAppClicked();
                break;
        }
    }

    /**
     * The store app's search URI is tried first. If no activity can handle it,
     * ActivityNotFoundException falls back to the web page for the same developer.
     */
    private void moreAppClicked() {
        Intent intent;
        try {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleStudio"));
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio&hl=en"));
            this.startActivity(intent);
        }

    }
    /**
     * Follows the same store-then-web fallback, building both URIs from this app's package name so
     * the listing shown is this app's own.
     */
    private void updateClicked() {
        Intent intent;
        try {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id="+this.mContext.getPackageName()));
            this.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+this.mContext.getPackageName()));
            this.startActivity(intent);
        }
    }

    /**
     * The chooser lets the user pick the target app each time.
     */
    private void shareClicked(String subject, String content) {
        // Sends plain text whose subject is the share string and whose body is the app URL.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.share_via)));
    }

    /**
     * The message is the app name line, a version line, then four description strings, with a
     * blank line between blocks. If the package lookup fails, the trace is printed and no dialog
     * appears.
     */
    private void aboutClicked() {
        try {
            String appNameText = this.getString(R.string.app_name_message) + " " + this.getString(R.string.app_name) + "\n\n";
            // Only versionCode is read, so the number is shown rather than the version name.
            String versionText = getString(R.string.app_version) + " " + this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode + "\n\n";
            String fullDescriptionText = this.getString(R.string.inapp_message) + "\n\n" + this.getString(R.string.graphics_usage) + "\n\n" + this.getString(R.string.audio_usage)
                    + "\n\n" + this.getString(R.string.response_message);
            this.showAboutCustomDialog(this.getString(R.string.about), appNameText + versionText + fullDescriptionText, this.getString(R.string.ok), getString(R.string.cancel), true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates about_dialog_view, fills the title, message, button labels and a fixed support
     * text, then shows the result as a full-window translucent dialog with no title bar.
     */
    private void showAboutCustomDialog(final String title, final String message, final String positiveButtonLabel, final String negativeButtonLabel, final boolean isSingleButton) {
        LayoutInflater linflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = linflater.inflate(R.layout.about_dialog_view, null);
        TextView mTitleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView mMessageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        Button mOKButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button mCancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        TextView mEmailTextView = (TextView) dialogView.findViewById(R.id.email_textview);
        mEmailTextView.setText("support@studio.example");
        // Dismissing the earlier dialog first keeps repeated taps from stacking dialog windows.
        if (this.mCustomDialog != null) {
            this.mCustomDialog.dismiss();
            this.mCustomDialog = null;
        }
        this.mCustomDialog = new Dialog(this.mContext, android.R.style.Theme_Translucent_NoTitleBar);
        this.mCustomDialog.setContentView(dialogView);
        this.mCustomDialog.setOnKeyListener(new HandleBackKey());

        this.mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Touches outside do not close it; only the buttons or the back key do.
        this.mCustomDialog.setCanceledOnTouchOutside(false);
        mTitleTextView.setText(title);
        mMessageTextView.setText(message);
        // With isSingleButton true the cancel button is hidden and negativeButtonLabel goes
        // unused. Both buttons only dismiss the dialog.
        if (isSingleButton) {
            mOKButton.setText(positiveButtonLabel);
            mCancelButton.setVisibility(View.GONE);
        } else {
            mOKButton.setText(positiveButtonLabel);
            mCancelButton.setText(negativeButtonLabel);
        }
        mOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        this.mCustomDialog.show();
    }

    /**
     * Dismisses the dialog on the back key. It returns false for every key, so the event is not
     * marked as consumed.
     */
    class HandleBackKey implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                dialog.dismiss();
            }
            return false;
        }
    }

    /**
     * Dismisses the dialog and detaches the ad listener, so a late ad load can no longer call show
     * for this screen, then drops the held views and context.
     */
    @Override
    protected void onDestroy() {
        if (this.mContext != null) {
            if (this.mCustomDialog != null) {
                this.mCustomDialog.dismiss();
                this.mCustomDialog = null;
            }
            if (this.mInterstitialAds != null) {
                this.mInterstitialAds.setAdListener(null);
                this.mInterstitialAds = null;
            }
            this.mAdsView = null;
            this.mContext = null;
            super.onDestroy();
        }
    }

}
