/*
 * Attaches the LoadingDialog overlay over the whole activity content; NextClickListener posts it
 * to the UI thread, and LoadingDialog.close removes it.
 */
package app.pay.core;

import android.widget.FrameLayout;

public class ShowOverlayRunnable implements Runnable {

    public final LoadingDialog dialog;

    public ShowOverlayRunnable(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Adding the overlay again while it is already attached would fail because a view can have
        // only one parent, so close must run between two shows.
        dialog.activityRef.get().addContentView(dialog.overlay, params);
    }
}
