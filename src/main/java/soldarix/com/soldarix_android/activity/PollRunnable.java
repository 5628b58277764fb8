/*
 * Runs on the Handler that PollTask posts to and refreshes the workout session data through the
 * activity's selection fields and adapter.
 */
package soldarix.com.soldarix_android.activity;

import soldarix.com.soldarix_android.model.WorkoutDetailsSpinnerModel;

class PollRunnable implements Runnable {
    final PollTask pollTask;

    PollRunnable(PollTask pollTask) {
        this.pollTask = pollTask;
    }

    // Refreshes unless the selected item is the filtered one and already finished.
    @Override
    public void run() {
        // Any exception thrown by the check or the refresh is caught and dropped, so a failed tick
        // ends quietly.
        try {
            if(pollTask.activity.lastSelectedIndex == pollTask.activity.selectedIndex){
                if(((WorkoutDetailsSpinnerModel) pollTask.activity.adapter.getItem(pollTask.activity.selectedIndex)).isDownloadFromChip())
                    return;
                else {
                    pollTask.activity.refreshSessionData();
                }
            }
            else {
              pollTask.activity.refreshSessionData();
            }
        } catch (Exception e) {
        }
    }
}
