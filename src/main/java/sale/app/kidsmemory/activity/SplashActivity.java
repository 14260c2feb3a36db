/*
 * Shows a splash bitmap from MemoryGameApplication, then after 2000 ms opens HomeActivity and
 * finishes itself. The delay is a message with what = 1 sent to mHandler in onCreate.
 * handleMessage does the switch.
 */
package sale.app.kidsmemory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import sale.app.kidsmemory.BaseActivity;
import sale.app.kidsmemory.MemoryGameApplication;
import sale.app.kidsmemory.R;

public class SplashActivity extends BaseActivity {

    private Context mContext;
    private ImageView splash_imageview;

    /**
     * Runs on the thread that creates the activity, so the switch to HomeActivity happens on the
     * UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mHandler.removeMessages(1);
            startActivity(new Intent(mContext, HomeActivity.class));
            SplashActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        this.mContext = this;
        splash_imageview = (ImageView) findViewById(R.id.splash_imageview);
        splash_imageview.setImageBitmap(MemoryGameApplication.getSplashImage());
        mHandler.sendEmptyMessageDelayed(1, 2000L);
    }

    /**
     * Removing the pending message stops HomeActivity from being launched once the splash has
     * already been destroyed, for example after back is pressed during the delay.
     */
    @Override
    protected void onDestroy() {
        if (this.mContext != null) {
            if (this.mHandler != null) {
                mHandler.removeMessages(1);
                mHandler = null;
            }
            this.mContext = null;
        }
        super.onDestroy();
    }

}
