/*
 * Re-enables the order view's refresh button after a delay: it is run on its own thread, sleeps
 * ten seconds, then posts EnableRefreshRunnable to the UI thread.
 */
package app.pay.core;

public class ButtonReenableTask implements Runnable {

    public final ProgressController dialog;

    public ButtonReenableTask(ProgressController dialog){
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000 * 10);
        }catch (Exception e){

        }

        // A null root means dismiss already ran, and a missing parent means the view was closed,
        // so the button is left alone.
        if( dialog.rootView == null || dialog.rootView.getParent() == null ){
            return;
        }

        dialog.activityRef.get().runOnUiThread(new EnableRefreshRunnable(dialog));
    }
}
