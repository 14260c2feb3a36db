/*
 * Shows the main menu, routes menu taps to other screens or a settings dialog, and runs the in-app
 * billing flow that removes ads. Billing setup starts in onCreate and runs asynchronously. The
 * inventory is queried only after setup succeeds, its result is saved to SettingsPreferences, and
 * initAds then shows or hides the remove-ads button. Sound and vibration toggles in the settings
 * dialog save their preference and broadcast a settings-changed action, which the ActionListener
 * registered in onCreate uses to stop sound. The screen re-reads the saved grid size and category
 * on each resume, and onDestroy releases the billing helper, the dialog and the receiver.
 */
package sale.app.kidsmemory.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.InterstitialAd;

import sale.app.kidsmemory.BaseActivity;
import sale.app.kidsmemory.R;
import sale.app.kidsmemory.utils.AppUtils;
import sale.app.kidsmemory.utils.SettingsPreferences;

public class HomeActivity extends BaseActivity {
	private Context mContext;
	private TextView levels_values_textview, category_values_textview;
	private ImageView remove_ads;
	private Dialog mCustomDialog;
	private ActionListener mActionListener;
	private AlertDialog mErrorDialog;
	private String[] categories;
	private InterstitialAd mInterstitialAds;
	private RelativeLayout mAdsView;
	private boolean isBackPress, mIsBillingSetupSuccess;
	private IabHelper mBillingHelper;

	/**
	 * Runs after queryInventoryAsync. It stores whether the remove-ads SKU is owned, then calls
	 * initAds to refresh the button. A null inventory leaves the stored flag as it was.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mContext != null) {
				if (inventory != null) {
					SettingsPreferences.setAdsRemoved(mContext, inventory.hasPurchase("com.tmstudio.memorygame.removeads"));
					initAds();
				}
			}
		}
	};

	/**
	 * Only a non-null purchase whose SKU matches the remove-ads SKU marks ads as removed. A flow
	 * that returns no purchase changes nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (purchase != null) {
				if (purchase.getSku().equals("com.tmstudio.memorygame.removeads")) {
					SettingsPreferences.setAdsRemoved(mContext, true);
					initAds();
				}
			}
		}
	};

	/**
	 * Handling any message drops any pending message of type 1 and resets isBackPress to false.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mHandler.removeMessages(1);
			isBackPress = false;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout1);

		mContext = this;
		// mIsBillingSetupSuccess stays false until the setup callback reports success, so a
		// remove-ads tap before then shows the error dialog instead of a purchase screen.
		mBillingHelper = new IabHelper(mContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		initPurchasesService();

		mActionListener = new ActionListener();
		// This receiver must be unregistered in onDestroy, which does so and nulls the field.
		registerReceiver(mActionListener, new IntentFilter("app.intent.action.SETTINGS_CHANGED"));

		// initViews must run before initAds and before the click listener below, because both use
		// remove_ads.
		initViews();
		initAds();

		// The same purchase also starts from viewClickHandler's inapp_purchase_view case, which is
		// this view's id.
		remove_ads.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPurchaseFlow("com.tmstudio.memorygame.removeads");
			}
		});
	}

	private void initViews() {
		categories = getResources().getStringArray(R.array.categories);
		levels_values_textview = (TextView) findViewById(R.id.levels_values_textview);
		category_values_textview = (TextView) findViewById(R.id.category_values_textview);
		remove_ads = (ImageView) findViewById(R.id.inapp_purchase_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so values changed on the screens this one opens show on return.
		// For example, column 4 and row 5 display as "4 x 5".
		levels_values_textview.setText(SettingsPreferences.getColumn(mContext) + " x " + SettingsPreferences.getRow(mContext));
		// The stored category position indexes the categories array directly, so it must lie
		// within that array's bounds.
		category_values_textview.setText(categories[SettingsPreferences.getCategoryPosition(mContext)]);

	}

	private void initPurchasesService() {
		mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mIsBillingSetupSuccess = true;
					checkPurchases();
				} else {
					mIsBillingSetupSuccess = false;
				}
			}
		});
	}

	private void checkPurchases() {
		if (mIsBillingSetupSuccess && mBillingHelper != null) {
			// flagEndAsync clears the helper's in-progress marker so the new async query is not
			// refused because an earlier operation is still marked as running.
			mBillingHelper.flagEndAsync();
			mBillingHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	private void startPurchaseFlow(final String sku) {
		if (mIsBillingSetupSuccess) {
			if (mBillingHelper != null) {
				mBillingHelper.flagEndAsync();
				// 303 is the request code the helper attaches to this purchase request.
				mBillingHelper.launchPurchaseFlow(HomeActivity.this, sku, 303, mPurchaseFinishedListener);
			}
		} else {
			// Setup has failed or has not finished yet, so an error message is shown instead of
			// the purchase flow.
			showErrorDialog(getString(R.string.login_needed_message));
		}
	}

	public void showErrorDialog(final String errorMessage) {
		// Each call replaces the stored reference. An earlier error dialog is not dismissed here.
		mErrorDialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(errorMessage).setTitle(R.string.error);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		mErrorDialog = builder.create();
		mErrorDialog.show();
	}

	private void initAds() {
		// INVISIBLE keeps the button's space in the layout, so the menu does not shift when ads
		// are removed.
		if (!SettingsPreferences.isAdsRemoved(mContext)) {
			remove_ads.setVisibility(View.VISIBLE);
		} else {
			remove_ads.setVisibility(View.INVISIBLE);
		}
		initInteristitialAds();
	}

	private void initInteristitialAds() {
		if (AppUtils.isInternetConnected(mContext) && !SettingsPreferences.isAdsRemoved(mContext)) {

		}
	}

	/**
	 * Dispatches on the clicked view's id. Ids not listed fall to default and do nothing.
	 */
	public void viewClickHandler(final View view) {
		switch (view.getId()) {
			case R.id.play_imageview:
				startActivity(new Intent(mContext, GameActivity.class));
				break;

			case R.id.category_view:
				startActivity(new Intent(mContext, CategoryActivity.class));
				break;

			case R.id.levels_view:
				startActivity(new Intent(mContext, LevelActivity.class));
				break;

			case R.id.settings_view:
				showSettingsDialog();
				break;

			case R.id.inapp_purchase_view:
				startPurchaseFlow("com.tmstudio.memorygame.removeads");
				break;

			case R.id.more_app_view:
				startActivity(new Intent(mContext, MoreActivity.class));
				break;

			default:
				break;
		}
	}

	private void showSettingsDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = layoutInflater.inflate(R.layout.dialog_view, null);
		final CheckBox sound = (CheckBox) dialogView.findViewById(R.id.sound_checkbox);
		final CheckBox vibration = (CheckBox) dialogView.findViewById(R.id.vibration_checkbox);
		final CheckBox random_category_checkbox = (CheckBox) dialogView.findViewById(R.id.random_category_checkbox);
		final ImageView closeView = (ImageView) dialogView.findViewById(R.id.close_imageview);

		sound.setChecked(SettingsPreferences.isSoundON(mContext));
		vibration.setChecked(SettingsPreferences.isVibrationON(mContext));
		random_category_checkbox.setChecked(SettingsPreferences.isRandomCategory(mContext));

		// Dismisses any earlier settings dialog, so that at most one is tracked and later
		// dismissed in onDestroy.
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		mCustomDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
		mCustomDialog.setContentView(dialogView);
		mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dialog.dismiss();
				}
				// Returning false lets the key event continue to default handling after the dialog
				// is dismissed.
				return false;
			}
		});
		mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
			}
		});
		mCustomDialog.setCanceledOnTouchOutside(false);

		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				mCustomDialog.dismiss();
			}
		});
		sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The preference is saved before the broadcast so that ActionListener reads the
				// new sound value.
				SettingsPreferences.setSound(mContext, sound.isChecked());
				mContext.sendBroadcast(new Intent("app.intent.action.SETTINGS_CHANGED"));
			}
		});

		vibration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				SettingsPreferences.setVibration(mContext, vibration.isChecked());
				mContext.sendBroadcast(new Intent("app.intent.action.SETTINGS_CHANGED"));
			}
		});

		// The random-category toggle only saves its preference and sends no broadcast.
		random_category_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				SettingsPreferences.setRandomCategory(mContext, random_category_checkbox.isChecked());
			}
		});

		mCustomDialog.show();
	}

	@Override
	protected void onDestroy() {
		AppUtils.stopMatchSound();
		AppUtils.stopSound();

		// After dispose the field is set to null, so the null checks in checkPurchases and
		// startPurchaseFlow skip any later billing calls.
		if (mBillingHelper != null) {
			mBillingHelper.dispose();
			mBillingHelper = null;
		}

		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		// Unregisters the receiver registered in onCreate; the null check stops a second
		// unregister.
		if (mActionListener != null) {
			unregisterReceiver(mActionListener);
			mActionListener = null;
		}
		mInterstitialAds = null;
		mAdsView = null;
		super.onDestroy();
	}

	/**
	 * Handles the settings-changed broadcast. It stops sound only when the sound preference is
	 * off; turning sound on does nothing here.
	 */
	public class ActionListener extends BroadcastReceiver {
		public void onReceive(final Context context, final Intent intent) {
			if (!SettingsPreferences.isSoundON(mContext)) {
				AppUtils.stopSound();
			}
		}
	}

	/**
	 * Replaces the default back action, so the activity is not finished. "Share" opens a chooser
	 * with a text link to this app's store page. "Not Now" launches the home screen and leaves
	 * this activity in its task.
	 */
	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Memory Game!");
                        String shareText = "Please install this game. Thanks\n";
                        // The link is built from getPackageName(), so it always points at the
                        // installed package.
                        shareText = shareText + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(sendIntent, "Share link!"));
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						Intent homeIntent = new Intent(Intent.ACTION_MAIN);
						homeIntent.addCategory(Intent.CATEGORY_HOME);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent);

						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit!");
		builder.setMessage("Please share this game. Thanks").setPositiveButton("Share", dialogClickListener)
				.setNegativeButton("Not Now", dialogClickListener).show();
	}
}
