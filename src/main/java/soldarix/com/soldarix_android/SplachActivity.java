/*
 * Shows the splash layout, then after 1.5 seconds starts MainActivity and finishes itself.
 */
package soldarix.com.soldarix_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Watch launcher: shows the logo for a moment, then opens MainActivity.
 */
public class SplachActivity extends Activity {

    private static final int SPLASH_TIME = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splach);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplachActivity.this, MainActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable, so a splash left early does not start MainActivity later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
