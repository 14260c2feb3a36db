/*
 * Lets the user pick a grid size from a list and saves it as column and row preferences. onCreate
 * maps the saved size to a list position, shows ads unless they were removed, and starts
 * LoadDataTask. The task builds one LevelItem per entry of the total_levels array in the
 * background, then hands the list to the adapter on the UI thread. Tapping a row moves
 * mCurrentSelectedPosition. The OK button maps that position back to a column and row, saves them
 * and finishes. getSpinnerPosition and viewClickHandler must stay exact inverses: 0 to 4 stand for
 * 4x4, 4x5, 4x6, 5x6 and 6x6.
 */
package sale.app.kidsmemory.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.adapter.LevelAdapter;
import sale.app.kidsmemory.model.LevelItem;
import sale.app.kidsmemory.utils.AppUtils;
import sale.app.kidsmemory.utils.SettingsPreferences;

public class LevelActivity extends Activity {
	private ListView mListView;
	private LevelAdapter mLevelAdapter;
	private ArrayList<LevelItem> mLevelItemsList;
	private Context mContext;
	private InterstitialAd mInterstitialAds;
	private LoadDataTask mLoadTask;
	private ProgressDialog mProgressDialog;
	private boolean inAppPurchaseNeeded;
	private RelativeLayout mAdsView;
	private int mCurrentSelectedPosition;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_layout);
		mContext = this;
		initViews();
		initAds();
		startLoadTask();
	}

	private void initAds() {
		// The banner container is looked up only once and reused on later calls.
		if (mAdsView == null) {
			mAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view);
		}

		if (!SettingsPreferences.isAdsRemoved(mContext)) {
			mAdsView.setVisibility(View.VISIBLE);
			AppUtils.addAdsBannerView(LevelActivity.this, mAdsView);
		} else {
			mAdsView.setVisibility(View.GONE);
		}
		initInteristitialAds();
	}

	private void initInteristitialAds() {
		if (AppUtils.isInternetConnected(mContext) && !SettingsPreferences.isAdsRemoved(mContext)) {
			mInterstitialAds = new InterstitialAd(LevelActivity.this);
			mInterstitialAds.setAdUnitId(getString(R.string.admob_interistial_ads_id));
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAds.loadAd(adRequest);
			// The listener is set right after loadAd and shows the ad as soon as it loads, so the
			// interstitial appears on this screen without any user action.
			mInterstitialAds.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (mInterstitialAds.isLoaded()) {
						mInterstitialAds.show();
					}
				}
			});
		}
	}

	private void initViews() {
		mCurrentSelectedPosition = getSpinnerPosition();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setCancelable(false);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mItemClickListener);
	}

	/**
	 * Any size not listed falls back to position 0, the same as 4x4. For example, column 5 and row
	 * 6 give position 3.
	 */
	private int getSpinnerPosition() {
		int position = 0;
		int column = SettingsPreferences.getColumn(mContext);
		int row = SettingsPreferences.getRow(mContext);
		if (column == 4 && row == 4) {
			position = 0;
		} else if (column == 4 && row == 5) {
			position = 1;
		} else if (column == 4 && row == 6) {
			position = 2;
		} else if (column == 5 && row == 6) {
			position = 3;
		} else if (column == 6 && row == 6) {
			position = 4;
		}
		return position;
	}

	public void viewClickHandler(final View view) {
		if (view.getId() == R.id.ok_button) {
			int column = 0;
			int row = 0;
			// This is the inverse of getSpinnerPosition. For example, position 3 saves column 5
			// and row 6. Any other position saves 4x4.
			switch (mCurrentSelectedPosition) {
				case 1:
					column = 4;
					row = 5;
					break;
				case 2:
					column = 4;
					row = 6;
					break;
				case 3:
					column = 5;
					row = 6;
					break;
				case 4:
					column = 6;
					row = 6;
					break;
				case 0:
				default:
					column = 4;
					row = 4;
					break;
			}
			SettingsPreferences.setColumn(mContext, column);
			SettingsPreferences.setRow(mContext, row);
			// Finishing returns to the screen that started this one. HomeActivity re-reads column
			// and row in onResume.
			finish();
		}
	}

	private void startLoadTask() {
		// Cancels any running task first, so only one task fills mLevelItemsList at a time.
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
		mLoadTask = new LoadDataTask();
		mLoadTask.execute();
	}

	private void populateListViewContents() {
		if (mLevelAdapter == null) {
			mLevelAdapter = new LevelAdapter(mContext);
			mListView.setAdapter(mLevelAdapter);
		}
		// The selection is pushed to the adapter before the list, so the highlighted row matches
		// mCurrentSelectedPosition.
		mLevelAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
		mLevelAdapter.notifyDataSetChanged();
		mLevelAdapter.setList(mLevelItemsList);
	}

	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(final Void... params) {
			try {
				// The list is created on the background thread and read in onPostExecute on the UI
				// thread. If an exception is thrown, the method returns false.
				mLevelItemsList = new ArrayList<LevelItem>();

				String[] total_levels = mContext.getResources().getStringArray(R.array.total_levels);

				for (int i = 0; i < total_levels.length; i++) {
					LevelItem levelItem = new LevelItem();
					levelItem.setTitle(total_levels[i]);
					// Every item is marked purchased, so no level needs an in-app purchase.
					levelItem.setPurchased(true);
					mLevelItemsList.add(levelItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess) {
			// onDestroy sets mContext to null, so a task that finishes late skips the dialog and
			// list updates.
			if (mContext != null) {
				super.onPostExecute(isSuccess);
				mProgressDialog.dismiss();
				populateListViewContents();
			}
		}
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			if (parent != null) {
				// The tap only changes the highlighted row. Nothing is saved until the OK button
				// is pressed.
				mCurrentSelectedPosition = position;
				mLevelAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
				mLevelAdapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	protected void onDestroy() {
		// mContext is set in onCreate, so the cleanup runs in normal use. The task is cancelled so
		// that its late result is not applied.
		if (mContext != null) {
			if (mLoadTask != null) {
				mLoadTask.cancel(true);
				mLoadTask = null;
			}
			if (mLevelAdapter != null) {
				mLevelAdapter.cleanUp();
				mLevelAdapter = null;
			}
			if (mInterstitialAds != null) {
				// Detaching the listener stops a load that finishes after destroy from calling
				// show.
				mInterstitialAds.setAdListener(null);
			}
			mInterstitialAds = null;
			mLevelItemsList = null;
			mListView = null;
			mContext = null;
			super.onDestroy();
		}
	}
}
