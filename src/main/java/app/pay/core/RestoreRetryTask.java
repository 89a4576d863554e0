/*
 * Runs on the UI thread after a restore request fails. It enables both dialog buttons again so the
 * user can retry, and shows a try-again-later toast.
 */
package app.pay.core;

import android.widget.Toast;

public class RestoreRetryTask implements Runnable {
    public final RestoreDialog dialog;

    public RestoreRetryTask(RestoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {

        dialog.positiveButton.setEnabled(true);
        dialog.negativeButton.setEnabled(true);
        Toast.makeText(dialog.getContext(), "稍后再试", Toast.LENGTH_SHORT).show();
    }
}
