package soldarix.com.soldarix_android.activity;

import soldarix.com.soldarix_android.model.RunRecord;

/**
 * Posted by PollTask, so the activity's fields are read and refreshData runs on the handler's
 * thread, not the timer thread.
 */
class PollRunnable implements Runnable {
    final PollTask pollTask;

    PollRunnable(PollTask pollTask) {
        this.pollTask = pollTask;
    }

    // Refreshes unless the selected item is the filtered one and already finished.
    @Override
    public void run() {
        // Any exception, including a failed cast or a bad adapter index, is dropped, and the next
        // tick polls again.
        try {
            if(pollTask.activity.selectedItemIndex == pollTask.activity.selectedFilterIndex){
                if(((RunRecord) pollTask.activity.spinnerAdapter.getItem(pollTask.activity.selectedFilterIndex)).isFinished())
                    return;
                else {
                    pollTask.activity.refreshData();
                }
            }
            else {
              pollTask.activity.refreshData();
            }
        } catch (Exception e) {
        }
    }
}
