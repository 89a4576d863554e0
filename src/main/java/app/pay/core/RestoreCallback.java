package app.pay.core;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 恢复码的callback
 */
public class RestoreCallback implements Callback {

    public final RestoreDialog dialog;

    public RestoreCallback(RestoreDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFailure(Call call, IOException e) {

        // OkHttp calls back on a background thread, so UI work is posted to the owner activity,
        // which tryRestore sets.
        dialog.getOwnerActivity().runOnUiThread(new RestoreRetryTask(dialog));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        String resp = response.body().string();
        dialog.getOwnerActivity().runOnUiThread(new RestoreResultTask(dialog, resp));
    }
}
