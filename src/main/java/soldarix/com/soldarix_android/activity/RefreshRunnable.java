/*
 * Posted by RefreshTask to refresh the workout details screen on the handler's thread; any
 * exception during the check or the refresh is swallowed.
 */
package soldarix.com.soldarix_android.activity;

import soldarix.com.soldarix_android.model.WorkoutDetailsSpinnerModel;

class RefreshRunnable implements Runnable {
    final RefreshTask task;

    RefreshRunnable(RefreshTask refreshTask) {
        this.task = refreshTask;
    }

    @Override
    public void run() {
        try {
            // Skips only when the selection is unchanged and that item downloads from the chip.
            if (this.task.activity.lastSelectedIndex == this.task.activity.selectedIndex && ((WorkoutDetailsSpinnerModel) this.task.activity.adapter.getItem(this.task.activity.selectedIndex)).isDownloadFromChip()) {
                return;
            }
            this.task.activity.refreshSessionData();
        } catch (Exception ignored) {
        }
    }
}
