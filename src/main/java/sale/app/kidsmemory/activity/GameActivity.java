/*
 * Runs a memory card game in which the player flips face-down cards two at a time to find matching
 * pairs. onCreate polls until the table row has a height, then startNewGame builds the grid and
 * loadCards fills mMemoryCards with shuffled pairs of image indices. ButtonListener records the
 * first and second tapped cards and starts a 1.3 s Timer that posts to UpdateCardsHandler. The
 * handler compares the two cards, hides a match or flips a mismatch back, and calls onGameWon once
 * every card is hidden. Both classes synchronize on the static lock and share mFirstCard,
 * mSecondCard, hiddenCount and mTries.
 */
package sale.app.kidsmemory.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import sale.app.kidsmemory.BaseActivity;
import sale.app.kidsmemory.R;
import sale.app.kidsmemory.ResourcesContentManager;
import sale.app.kidsmemory.model.Card;
import sale.app.kidsmemory.model.CategoryItem;
import sale.app.kidsmemory.utils.AppUtils;
import sale.app.kidsmemory.utils.SettingsPreferences;

public class GameActivity extends BaseActivity {

	/**
	 * Grid width, set by startNewGame and -1 before that; it is static, so it is shared by every
	 * instance of the activity.
	 */
	private static int COL_COUNT = -1;

	private static int ROW_COUNT = -1;

	public static final int GAME_RUNNING = 1;

	public static final int GAME_WON = 2;

	/**
	 * Guards the pair selection between card taps on the UI thread and the Timer thread that
	 * reports a completed pair.
	 */
	private static Object lock = new Object();

	private UpdateCardsHandler mHandler;

	/**
	 * Set by the first tap of a turn and cleared by checkCards; while both cards are non-null,
	 * further taps are ignored.
	 */
	private Card mFirstCard;

	private Card mSecondCard;

	private ButtonListener buttonListener;

	/**
	 * Number of matched cards hidden so far; the game is won when it equals COL_COUNT * ROW_COUNT.
	 */
	private int hiddenCount;

	private int mTries;

	private Drawable mHiddenCardImage;

	private ArrayList<Drawable> mCardImagesList;

	/**
	 * Indexed [column][row]; each value is an index into mCardImagesList.
	 */
	private int[][] mMemoryCards;

	private TableLayout mTableLayout;

	private TableRow tableRowView;

	private TextView mScoreTextview, mLevelTextview;

	private RelativeLayout mPopUpLayout;

	private TextView mPopupTextview;

	private TextView mShareTextview;

	private Context mContext;

	/**
	 * Stays 0 until a game starts, then GAME_RUNNING or GAME_WON; it decides what back does and
	 * which sound plays.
	 */
	private int mCurrentGameMode;

	private Dialog mCustomDialog;

	private RelativeLayout mAdsView;

	private InterstitialAd mInterstitialAds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_layout);
		mContext = this;

		mCardImagesList = ResourcesContentManager.getInstance().getCardImagesList(mContext, SettingsPreferences.getCategoryPosition(mContext));
		// Pins the activity to the orientation it started in, so card sizes computed from the row
		// height keep matching the screen.
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initViews();
		initAds();
		// Card sizes come from tableRowView's height, which is 0 until the first layout pass, so
		// startup is retried every 5 ms until it is set.
		if (tableRowView.getHeight() > 0) {
			mCurrentGameMode = GAME_RUNNING;
			startNewGame(SettingsPreferences.getColumn(mContext), SettingsPreferences.getRow(mContext));
		} else {
			handler.sendEmptyMessageDelayed(GAME_RUNNING, 5);
		}
	}

	// Polls until the table row has been laid out, then starts the game
	Handler handler = new Handler() {

		// Clears any queued retries before starting, so the game is started only once.
		public void handleMessage(Message msg) {
			if (tableRowView.getHeight() > 0) {
				handler.removeMessages(GAME_RUNNING);
				mCurrentGameMode = GAME_RUNNING;
				startNewGame(SettingsPreferences.getColumn(mContext), SettingsPreferences.getRow(mContext));
			} else {
				handler.sendEmptyMessageDelayed(GAME_RUNNING, 5);
			}
		};
	};

	private void initViews() {
		mHandler = new UpdateCardsHandler();
		mShareTextview = (TextView) findViewById(R.id.share);
		tableRowView = (TableRow) findViewById(R.id.game_table_row);
		mPopupTextview = (TextView) findViewById(R.id.popup_textview);
		mPopUpLayout = (RelativeLayout) findViewById(R.id.popup_view);
		mScoreTextview = (TextView) findViewById(R.id.score_textview);
		mLevelTextview = (TextView) findViewById(R.id.level_textview);
		mHiddenCardImage = getResources().getDrawable(R.drawable.bg_cell);
		buttonListener = new ButtonListener();
		// Shows the level as columns x rows, e.g. "L : 4 x 3".
		mLevelTextview.setText("L : " + SettingsPreferences.getColumn(mContext) + " x " + SettingsPreferences.getRow(mContext));
		mShareTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared text contains the store link built from the package name, the level
				// and the try count; the activity finishes right after the chooser is launched.
				shareClicked(getString(R.string.share), getString(R.string.app_name) + "\n" + "http://play.google.com/store/apps/details?id=" + mContext.getPackageName()
						+ "" + "\n\nI won the game!!\nLevel:" + SettingsPreferences.getColumn(mContext) + " x " + SettingsPreferences.getRow(mContext) + "  Tries:" + mTries
						+ "\n\n Install this memory game and show your memory.");
				finish();
			}
		});
	}

	private void shareClicked(String subject, String content) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SettingsPreferences.isSoundON(mContext)) {
			// Sound id 2 is used after a win and id 1 otherwise.
			if (GAME_WON == mCurrentGameMode) {
				AppUtils.playSound(mContext, 2, true);
			} else {
				AppUtils.playSound(mContext, 1, true);
			}
		} else {
			AppUtils.stopSound();
			AppUtils.stopMatchSound();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When sound is off, nothing is stopped here because onResume has already stopped both
		// sounds.
		if (SettingsPreferences.isSoundON(mContext)) {
			AppUtils.stopSound();
			AppUtils.stopMatchSound();
		}
	}

	/**
	 * ON BACK PRESS
	 */
	public void onBackPressed() {

		// While a game is running, back asks for confirmation; in any other mode, including 0
		// before startup, it falls through to the default handling.
		if (GAME_RUNNING == mCurrentGameMode) {
			showGameInProgressDialog(getString(R.string.confirmation), getString(R.string.exit_confirmation), getString(R.string.yes), getString(R.string.no), false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * START NEW GAME
	 */
	private void startNewGame(int col, int row) {
		// COL_COUNT and ROW_COUNT must be set before the rows are built, because createCardImage
		// reads them to size each card.
		hiddenCount = 0;
		initInteristitialAds();
		COL_COUNT = col;
		ROW_COUNT = row;
		mMemoryCards = new int[COL_COUNT][ROW_COUNT];
		tableRowView.removeAllViews();
		mTableLayout = new TableLayout(mContext);
		tableRowView.addView(mTableLayout);
		for (int rowCnt = 0; rowCnt < ROW_COUNT; rowCnt++) {
			mTableLayout.addView(createMemoryCardRow(rowCnt));
		}
		mFirstCard = null;
		loadCards();
		mTries = 0;
		updateScore();
	}

	private void updateScore() {
		mScoreTextview.setText("Tries : " + mTries);
	}

	private void loadCards() {
		try {
			// For a 4 x 3 grid, size is 12 and there are 6 pairs.
			int size = ROW_COUNT * COL_COUNT;
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int i = 0; i < size; i++) {
				list.add(new Integer(i));
			}
			Random r = new Random();
			// Walks from the last cell down to 0, each time taking a random remaining number out
			// of the list, so every number from 0 to size-1 is used exactly once.
			for (int i = size - 1; i >= 0; i--) {
				int t = 0;
				if (i > 0) {
					t = r.nextInt(i);
				}
				t = list.remove(t).intValue();
				// Cell i goes to column i % COL_COUNT and row i / COL_COUNT; for example, i = 7
				// with 4 columns lands at [3][1]. Taking t % 6 maps the numbers k and k + 6 to the
				// same image, so each image appears twice.
				mMemoryCards[i % COL_COUNT][i / COL_COUNT] = t % (size / 2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * CREATE CARD ROW
	 */
	private TableRow createMemoryCardRow(int rowNum) {
		TableRow row = new TableRow(mContext);
		row.setHorizontalGravity(Gravity.CENTER);
		for (int i = 0; i < COL_COUNT; i++) {
			row.addView(createCardImage(i, rowNum));
		}
		return row;
	}

	/**
	 * CREATE CARD IMAGE
	 */
	private View createCardImage(int colCount, int rowCount) {
		// Cards are square, and the gap is used both between cards and as an allowance at the
		// edges.
		int gap = (int) getResources().getDimension(R.dimen.card_gap_margin);
		int h, w;
		w = h = 0;
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			// In landscape the height available to the table row limits the card size. Example:
			// height 600, gap 10 and 3 rows give (600 - 50) / 3 = 183 px per side.
			h = w = (tableRowView.getHeight() - (gap * (ROW_COUNT + 2))) / ROW_COUNT;
		} else {
			// The screen width is split among the columns; for example, width 1080, gap 10 and 4
			// columns give (1080 - 60) / 4 = 255 px.
			h = w = (AppUtils.getScreenWidth(mContext) - (gap * (COL_COUNT + 2))) / COL_COUNT;
			// If the rows at that width would be taller than the table row, the size is recomputed
			// from the height, so the whole grid fits vertically.
			if ((SettingsPreferences.getRow(mContext) * w + (gap * (SettingsPreferences.getRow(mContext) - 1))) > tableRowView.getHeight()) {
				h = w = (tableRowView.getHeight() - (gap * (ROW_COUNT + 2))) / ROW_COUNT;
			}
		}
		TableRow.LayoutParams cardLayout = new TableRow.LayoutParams(w, h);
		// The first column gets no left margin, while every card gets a bottom gap.
		if (colCount != 0) {
			cardLayout.leftMargin = gap;
		}
		cardLayout.bottomMargin = gap;
		ImageView cardImage = new ImageView(mContext);
		cardImage.setBackgroundDrawable(mHiddenCardImage);
		// Encodes the position as column * 100 + row; for example, column 2 and row 3 give id 203,
		// which ButtonListener decodes back. This works while there are fewer than 100 rows.
		cardImage.setId(colCount * 100 + rowCount);
		cardImage.setOnClickListener(buttonListener);
		cardImage.setLayoutParams(cardLayout);
		return cardImage;
	}

	/**
	 * A banner is added unless ads have been removed in the settings, in which case the container
	 * is hidden.
	 */
	private void initAds() {
		if (null == mAdsView) {
			mAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view);
		}
		if (!SettingsPreferences.isAdsRemoved(mContext)) {
			mAdsView.setVisibility(View.VISIBLE);
			AppUtils.addAdsBannerView(GameActivity.this, mAdsView);
		} else {
			mAdsView.setVisibility(View.GONE);
		}
	}

	/**
	 * A tap on the win popup starts a new game, first moving to the next category when random
	 * categories are enabled.
	 */
	public void viewClickHandler(View v) {
		switch (v.getId()) {
			case R.id.settings_imageview:
				showSettingsDialog();
				break;
			case R.id.popup_view:
				if (SettingsPreferences.isRandomCategory(mContext)) {
					updateCategoryPosition();
					mCardImagesList = ResourcesContentManager.getInstance().getCardImagesList(mContext, SettingsPreferences.getCategoryPosition(mContext));
				}
				mPopUpLayout.setVisibility(View.GONE);
				startNewGame(SettingsPreferences.getColumn(mContext), SettingsPreferences.getRow(mContext));
				mCurrentGameMode = GAME_RUNNING;
				AppUtils.stopMatchSound();
				AppUtils.stopSound();
				// Because mCurrentGameMode was just set to GAME_RUNNING, this branch plays sound
				// 1.
				if (SettingsPreferences.isSoundON(mContext)) {
					if (GAME_WON == mCurrentGameMode) {
						AppUtils.playSound(mContext, 2, true);
					} else {
						AppUtils.playSound(mContext, 1, true);
					}
				}
				break;
		}
	}

	/**
	 * The list holds 0..n-1, so the saved position moves forward by one and wraps around; with 5
	 * categories, position 4 becomes 0. A saved position outside that range, or a null or empty
	 * category list, leaves the position unchanged.
	 */
	private void updateCategoryPosition() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		ArrayList<CategoryItem> categoryList = ResourcesContentManager.getInstance().getCategoryList(mContext);
		if (null != categoryList && categoryList.size() > 0) {
			for (int i = 0; i < categoryList.size(); i++) {
				list.add(new Integer(i));
			}
		} else {
			return;
		}
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).intValue() == SettingsPreferences.getCategoryPosition(mContext)) {
					int position = i + 1;
					if (position < list.size()) {
						SettingsPreferences.setCategoryPosition(mContext, list.get(position));
					} else {
						SettingsPreferences.setCategoryPosition(mContext, list.get(0));
					}
					break;
				}
			}
			return;
		}
	}

	/**
	 * Replaces any open dialog. OK finishes the activity and cancel only dismisses the dialog;
	 * when isGameWon is true, the cancel button is hidden.
	 */
	private void showGameInProgressDialog(String title, String message, String okText, String cancelText, boolean isGameWon) {
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = factory.inflate(R.layout.confirmation_dialog_view, null);
		TextView mTitleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
		TextView mDialogTextView = (TextView) dialogView.findViewById(R.id.message_textview);
		Button mOkButton = (Button) dialogView.findViewById(R.id.ok_button);
		Button mCancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
		if (null != mCustomDialog) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		mCustomDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCustomDialog.setContentView(dialogView);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mTitleTextView.setText(title);
		mDialogTextView.setText(message);
		if (isGameWon) {
			mOkButton.setText(okText);
			mCancelButton.setVisibility(View.GONE);
		} else {
			mOkButton.setText(okText);
			mCancelButton.setText(cancelText);
		}
		mOkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mCustomDialog.dismiss();
				finish();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		mCustomDialog.show();
	}

	/**
	 * Toggling sound saves the preference and starts or stops the sounds immediately, while
	 * toggling vibration only saves it. The back key dismisses the dialog.
	 */
	private void showSettingsDialog() {
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = factory.inflate(R.layout.dialog_view, null);
		final CheckBox sound = (CheckBox) dialogView.findViewById(R.id.sound_checkbox);
		final CheckBox vibration = (CheckBox) dialogView.findViewById(R.id.vibration_checkbox);
		ImageView closeImageview = (ImageView) dialogView.findViewById(R.id.close_imageview);
		sound.setChecked(SettingsPreferences.isSoundON(mContext));
		vibration.setChecked(SettingsPreferences.isVibrationON(mContext));
		if (null != mCustomDialog) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		mCustomDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCustomDialog.setContentView(dialogView);
		mCustomDialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}

				return false;
			}
		});

		mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {}
		});
		mCustomDialog.setCanceledOnTouchOutside(false);
		closeImageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mCustomDialog.dismiss();
			}
		});
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingsPreferences.setSound(mContext, sound.isChecked());
				if (SettingsPreferences.isSoundON(mContext)) {
					if (GAME_WON == mCurrentGameMode) {
						AppUtils.playSound(mContext, 2, true);
					} else {
						AppUtils.playSound(mContext, 1, true);
					}
				} else {
					AppUtils.stopSound();
					AppUtils.stopMatchSound();
				}
			}
		});
		vibration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SettingsPreferences.setVibration(mContext, vibration.isChecked());
			}
		});
		mCustomDialog.show();
	}

	// Only checks the ad conditions; no interstitial is loaded
	private void initInteristitialAds() {
		if (AppUtils.isInternetConnected(mContext) && !SettingsPreferences.isAdsRemoved(mContext)) {} else {
			return;
		}

	}

	/**
	 * Shows the popup with the try count; tapping it goes through viewClickHandler to start the
	 * next game.
	 */
	public void onGameWon() {
		initInteristitialAds();
		if (SettingsPreferences.isSoundON(mContext)) {
			AppUtils.playSound(mContext, 2, true);
		}
		mPopupTextview.setText(getString(R.string.mode_won_msg1) + " " + mTries + " " + getString(R.string.mode_won_msg2));
		mPopUpLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes any queued startup retries so no game starts after destruction, and detaches
	 * drawable callbacks before dropping the references.
	 */
	@Override
	protected void onDestroy() {
		AppUtils.stopSound();
		AppUtils.stopMatchSound();
		if (null != handler) {
			handler.removeMessages(GAME_RUNNING);
			handler = null;
		}
		if (null != mCustomDialog) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		if (null != mHiddenCardImage) {
			mHiddenCardImage.setCallback(null);
			mHiddenCardImage = null;
		}
		if (null != mCardImagesList) {
			for (Drawable mImg : mCardImagesList) {
				if (mImg != null) {
					mImg.setCallback(null);
				}
			}
			mCardImagesList = null;
		}
		mTableLayout = null;
		mPopUpLayout = null;
		mPopupTextview = null;
		mHandler = null;
		mFirstCard = null;
		mSecondCard = null;
		buttonListener = null;
		mLevelTextview = null;
		mScoreTextview = null;
		mAdsView = null;
		mContext = null;
		super.onDestroy();
	}

	/**
	 * Created on the UI thread in initViews, so the comparison and the view changes run there even
	 * though the message comes from a Timer thread.
	 */
	class UpdateCardsHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			synchronized (lock) {
				checkCards();
			}
		}

		/**
		 * CHECK CARDS
		 */
		public void checkCards() {
			// Compares the image indices of the two revealed cards. A match hides both cards and
			// adds 2 to hiddenCount, while a mismatch turns both face down again. Clearing both
			// cards afterwards lets the next tap start a new pair.
			if (mMemoryCards[mSecondCard.x][mSecondCard.y] == mMemoryCards[mFirstCard.x][mFirstCard.y]) {
				mFirstCard.button.setVisibility(View.INVISIBLE);
				mSecondCard.button.setVisibility(View.INVISIBLE);
				hiddenCount += 2;
				if (SettingsPreferences.isSoundON(mContext)) {
					AppUtils.playMatchSound(mContext, 3, false);
				}
				if (hiddenCount == COL_COUNT * ROW_COUNT) {
					mCurrentGameMode = GAME_WON;
					onGameWon();
				} else if ((hiddenCount % 10) == 0) {
					initInteristitialAds();
				}
			} else {
				mSecondCard.button.setBackgroundDrawable(mHiddenCardImage);
				mFirstCard.button.setBackgroundDrawable(mHiddenCardImage);
			}
			mFirstCard = null;
			mSecondCard = null;
		}
	};

	class ButtonListener implements View.OnClickListener {

		/**
		 * ON CLICK THE CARD
		 */
		public void onClick(View view) {
			synchronized (lock) {
				// A pair is waiting for comparison, so the tap is dropped.
				if ((mFirstCard != null) && (mSecondCard != null)) {
					return;
				} else {
					if (SettingsPreferences.isVibrationON(mContext)) {
						AppUtils.vibrate(mContext, 90);
					}
				}
				int i = view.getId();
				// Reverses the id encoding from createCardImage; for example, id 203 gives x = 2
				// and y = 3.
				int x = i / 100;
				int y = i % 100;
				turnCard((ImageView) view, x, y);
			}
		}

		/**
		 * TURN THE CARD
		 */
		private void turnCard(ImageView button, int x, int y) {
			try {
				// The tapped card shows its image right away. A second tap on the same card
				// returns before a pair is formed, so it does not count as a try.
				int curCard = mMemoryCards[x][y];
				button.setBackgroundDrawable(mCardImagesList.get(curCard));

				if (mFirstCard == null) {
					mFirstCard = new Card(button, x, y);
				} else {
					if ((mFirstCard.x == x) && (mFirstCard.y == y)) {
						return;
					}
					// The second card completes a pair: the try count goes up, and a one-shot
					// Timer asks the handler to compare the cards after 1300 ms. Each pair uses
					// its own Timer, which cancels itself after it runs.
					mSecondCard = new Card(button, x, y);
					mTries++;
					updateScore();

					final Timer timer = new Timer(false);
					TimerTask task = new TimerTask() {
						public void run() {
							try {
								synchronized (lock) {
									mHandler.sendEmptyMessage(0);
								}
							} catch (Exception e) {}
							timer.cancel();
						}
					};
					timer.schedule(task, 1300);
				}
			} catch (Exception e) {}
		}
	};
}
