/*
 * Re-enables the order view's refresh button; ButtonReenableTask posts it to the UI thread because
 * it changes a view.
 */
package app.pay.core;

public class EnableRefreshRunnable implements Runnable {

    public final ProgressController dialog;

    public EnableRefreshRunnable(ProgressController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.refreshButton.setEnabled(true);
    }
}
