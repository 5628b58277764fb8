/*
 * A timer task that, on each tick, posts a new RefreshRunnable to the handler, so the refresh runs
 * on the handler's thread instead of the timer thread.
 */
package soldarix.com.soldarix_android.activity;

import android.os.Handler;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    final WorkoutDetailsActivity activity;
    final Handler handler;

    RefreshTask(WorkoutDetailsActivity workoutDetailsActivity, Handler handler) {
        this.activity = workoutDetailsActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.post(new RefreshRunnable(this));
    }
}
