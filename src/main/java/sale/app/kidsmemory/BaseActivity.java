/*
 * Base for the app's activities. On phones it locks every activity except GameActivity to
 * portrait. It also keeps a static registry of live instances: each one adds itself in onCreate
 * and removes itself in onDestroy, so finishAllActivity can finish every activity still
 * registered.
 */
package sale.app.kidsmemory;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;

import sale.app.kidsmemory.activity.GameActivity;

public class BaseActivity extends Activity {

    /**
     * Shared by all subclasses and created lazily by the first onCreate.
     */
    private static ArrayList<Activity> mActivitiesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(this instanceof GameActivity)) {
            if(!MemoryGameApplication.isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        if (mActivitiesList == null) {
            mActivitiesList = new ArrayList<Activity>();
        }
        mActivitiesList.add(this);
    }

    /**
     * Calls finish on each registered activity; each is removed from the list later, in its own
     * onDestroy.
     */
    public static void finishAllActivity() {
        if (mActivitiesList != null && mActivitiesList.size() > 0) {
            for (Activity activity : mActivitiesList) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mActivitiesList != null) {
            if (mActivitiesList.contains(this)) {
                mActivitiesList.remove(this);
            }
        }
        super.onDestroy();
    }
}
