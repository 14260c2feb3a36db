package sale.app.kidsmemory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import sale.app.kidsmemory.R;

/**
 * Device checks, vibration, sounds and the ad banner shared by the screens. Sound 1 is the game
 * music, 2 the won music and 3 the pair-matched effect; the music and the effect play on separate
 * players, so stopping one leaves the other.
 */
public class AppUtils {
	private static MediaPlayer mSoundPlayer;
	private static MediaPlayer mMatchSoundPlayer;

	public static boolean isTabletDevice(Context context) {
		// The mask isolates the size bits. Large and xlarge both compare at or above LARGE, so
		// both count as tablet.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which reads as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void vibrate(Context context, int milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static void playSound(Context context, int soundType, boolean loop) {
		// Release the old player before starting a new one. Otherwise the replaced player would
		// keep playing, with no field left to stop it.
		stopSound();
		mSoundPlayer = startPlayer(context, soundType, loop);
	}

	public static void stopSound() {
		mSoundPlayer = releasePlayer(mSoundPlayer);
	}

	public static void playMatchSound(Context context, int soundType, boolean loop) {
		stopMatchSound();
		mMatchSoundPlayer = startPlayer(context, soundType, loop);
	}

	public static void stopMatchSound() {
		mMatchSoundPlayer = releasePlayer(mMatchSoundPlayer);
	}

	/**
	 * Any soundType other than 2 or 3 plays the game music. The application context keeps a static
	 * player from holding an activity.
	 */
	private static MediaPlayer startPlayer(Context context, int soundType, boolean loop) {
		int soundId = R.raw.game_music;
		if (soundType == 2) {
			soundId = R.raw.won_music;
		} else if (soundType == 3) {
			soundId = R.raw.match_sound;
		}
		// create returns null when the sound cannot be opened; the game then stays silent.
		MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), soundId);
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
		return player;
	}

	/**
	 * Returns null so callers clear their field in the same assignment; a released player must not
	 * be used again.
	 */
	private static MediaPlayer releasePlayer(MediaPlayer player) {
		if (player != null) {
			player.release();
		}
		return null;
	}

	/**
	 * Puts a banner at the bottom of the given view and loads it.
	 */
	public static void addAdsBannerView(Activity activity, RelativeLayout adsView) {
		AdView adView = new AdView(activity);
		adsView.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.loadAd(new AdRequest.Builder().build());
	}
}
