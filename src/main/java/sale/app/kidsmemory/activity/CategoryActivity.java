/*
 * Screen for choosing the card category. onCreate reads the saved category position, then shows a
 * progress dialog while LoadDataTask fetches the category list from ResourcesContentManager off
 * the main thread. When the task finishes, it fills the grid with that position highlighted.
 * Tapping a cell only moves the highlight; the OK button saves the position to SettingsPreferences
 * and closes the screen. A banner and an interstitial are shown unless ads were removed, and
 * onDestroy releases the dialog, task, adapter and ad listener.
 */
package sale.app.kidsmemory.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import sale.app.kidsmemory.R;
import sale.app.kidsmemory.ResourcesContentManager;
import sale.app.kidsmemory.adapter.CategoryGridAdapter;
import sale.app.kidsmemory.model.CategoryItem;
import sale.app.kidsmemory.utils.AppUtils;
import sale.app.kidsmemory.utils.SettingsPreferences;

public class CategoryActivity extends Activity {

    private Context mContext;
    private Button all_purchase_button;
    private GridView mGridView;
    private ProgressDialog mProgressDialog;
    /**
     * Grid index of the highlighted category; it starts from the saved preference and is only
     * persisted by the OK button.
     */
    private int mCurrentSelectedPosition;
    private RelativeLayout mAdsView;
    private InterstitialAd mInterstitialAds;
    private LoadDataTask mLoadTask;
    private CategoryGridAdapter mCategoryGridAdapter;
    private ArrayList<CategoryItem> mCategoryItemsList;

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCurrentSelectedPosition = position;
            mCategoryGridAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
            mCategoryGridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_layout);
        // Set before initViews and initAds, which both use it; onDestroy clears it, and
        // onPostExecute and onDestroy check it for null.
        mContext = this;
        initViews();
        initAds();
        // Must follow initViews, since the task's onPreExecute shows the dialog created there.
        startLoadTask();
    }

    private void initAds() {
        initInteristitialAds();
        if (mAdsView == null) {
            mAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view);
        }
        if (!SettingsPreferences.isAdsRemoved(mContext)) {
            mAdsView.setVisibility(View.VISIBLE);
            AppUtils.addAdsBannerView(this, mAdsView);
        } else {
            mAdsView.setVisibility(View.GONE);
        }
    }

    /**
     * Only requested when online and when ads are not removed; the listener shows the ad as soon
     * as it has loaded, so it appears over this screen without any user action.
     */
    private void initInteristitialAds() {
        if (AppUtils.isInternetConnected(mContext) &&
                !SettingsPreferences.isAdsRemoved(mContext)) {
            mInterstitialAds = new InterstitialAd(this);
            mInterstitialAds.setAdUnitId(getString(R.string.admob_interistial_ads_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAds.loadAd(adRequest);
            mInterstitialAds.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                        mInterstitialAds.show();
                    }
                }
            });
        }
    }

    private void initViews() {
        mCurrentSelectedPosition = SettingsPreferences.getCategoryPosition(mContext);
        all_purchase_button = (Button) findViewById(R.id.all_purchase_button);
        all_purchase_button.setVisibility(View.GONE);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getString(R.string.loading));
        // The user cannot dismiss the dialog, so it stays up until onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(mItemClickListener);
    }

    /**
     * Only the OK button acts here, saving the highlighted position before finishing.
     */
    public void viewClickHandler(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ok_button) {
            SettingsPreferences.setCategoryPosition(mContext, mCurrentSelectedPosition);
            finish();
        }
    }

    /**
     * Cancels any earlier task so that only one load is referenced at a time.
     */
    private void startLoadTask() {

        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }

        mLoadTask = new LoadDataTask();
        mLoadTask.execute();
    }

    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Assigned on the worker thread and read on the main thread in
                // populateGridViewContents, which onPostExecute calls.
                mCategoryItemsList = ResourcesContentManager.getInstance()
                        .getCategoryList(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // mContext is null once onDestroy has run, so this skips the dialog and grid work
            // after teardown.
            if (mContext != null) {
                super.onPostExecute(result);
                mProgressDialog.dismiss();
                populateGridViewContents();
            }
        }
    }

    private void populateGridViewContents() {
        // The adapter is created and attached once, then reused on later loads.
        if (mCategoryGridAdapter == null) {
            mCategoryGridAdapter = new CategoryGridAdapter(mContext);
            mGridView.setAdapter(mCategoryGridAdapter);
        }
        mCategoryGridAdapter.setCurrentSelectedPosition(mCurrentSelectedPosition);
        mCategoryGridAdapter.notifyDataSetChanged();

        mCategoryGridAdapter.setList(mCategoryItemsList);
    }

    @Override
    protected void onDestroy() {
        if (mContext != null) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mLoadTask != null) {
                mLoadTask.cancel(true);
                mLoadTask = null;
            }
            if (mCategoryGridAdapter != null) {
                mCategoryGridAdapter.cleanUp();
                mCategoryGridAdapter = null;
            }
            if (mInterstitialAds != null) {
                // Detaching the listener keeps an ad that finishes loading later from being shown
                // after this screen is gone.
                mInterstitialAds.setAdListener(null);
                mInterstitialAds = null;
            }
            mCategoryItemsList = null;
            mGridView = null;
            mContext = null;
            super.onDestroy();
        }
    }
}
