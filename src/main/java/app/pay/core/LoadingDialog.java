/*
 * Builds a full-screen black overlay with a centered spinner that blocks the screen while a
 * request runs. ShowOverlayRunnable attaches it to the activity, and close detaches it on the UI
 * thread.
 */
package app.pay.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    /**
     * Held weakly, so the overlay does not keep a finished activity alive; close assumes the
     * activity still exists.
     */
    public WeakReference<Activity> activityRef;
    public FrameLayout overlay;

    public LoadingDialog(Activity context){
        activityRef = new WeakReference<Activity>(context);
        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(Color.BLACK);
        // An alpha of 127 out of 255 makes the black background about half transparent.
        overlay.getBackground().setAlpha(127);

        ProgressBar pbar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        overlay.addView(pbar, params);
    }

    public void close(){
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when the overlay is not attached, so a second close, or a close before
                // it was shown, does nothing.
                if( overlay.getParent() == null ){
                    return;
                }
                ((ViewGroup)overlay.getParent()).removeView(overlay);
            }
        });
    }
}
