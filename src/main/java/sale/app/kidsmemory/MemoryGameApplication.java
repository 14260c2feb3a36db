/*
 * Application subclass that, at process start, stores the application context in a static field
 * and builds the store URL from the package name. It also records whether the device is a tablet,
 * decodes the splash bitmap and builds the card image categories through ResourcesContentManager.
 * The static getters let other classes read these values without a Context of their own.
 */
package sale.app.kidsmemory;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import sale.app.kidsmemory.utils.AppUtils;

public class MemoryGameApplication extends Application {

    private static Context mContext;
    private static Bitmap mSplashBitmap;
    private static String mAppUrl;

    public static boolean isTablet;

    public MemoryGameApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first, because the store URL, the splash decode and the category loading below
        // all read mContext.
        setContext(getApplicationContext());
        mAppUrl = "http://play.google.com/store/apps/details?id="+mContext.getPackageName();
        // Check is tablet device.
        isTablet = AppUtils.isTabletDevice(getApplicationContext());
        loadSplashImage();
        ResourcesContentManager.getInstance().loadCardImagesResources(mContext);
    }

    /**
     * A failed decode leaves the bitmap null, so each call retries the decode until one succeeds.
     */
    public static Bitmap getSplashImage() {
        if (mSplashBitmap == null)
            loadSplashImage();
        return mSplashBitmap;
    }

    private static void loadSplashImage() {
        // Load splash image
        try {
            mSplashBitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.splash_bg);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static String getAppUrl() {
        return mAppUrl;
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    public static Context getAppContext() {
        return mContext;
    }
}
