/*
 * Timer task that only posts a PollRunnable to the given Handler, so the refresh runs on that
 * Handler's thread.
 */
package soldarix.com.soldarix_android.activity;

import android.os.Handler;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final WorkoutDetailsActivity activity;
    final Handler handler;

    PollTask(WorkoutDetailsActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.post(new PollRunnable(this));
    }
}
