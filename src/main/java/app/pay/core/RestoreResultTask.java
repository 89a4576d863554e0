/*
 * Runs on the UI thread with the raw restore reply. With code 0 it stores the returned "id" and
 * "vid" as the user id and identifier, reloads the config for that user, shows a success toast and
 * closes the dialog. Otherwise it shows the server's "msg", or a generic error if the reply cannot
 * be parsed.
 */
package app.pay.core;

import android.widget.Toast;

import com.mellero.android.ppay.Manager;

import org.json.JSONObject;

public class RestoreResultTask implements Runnable {

    public final RestoreDialog dialog;
    public final String response;

    public RestoreResultTask(RestoreDialog dialog, String resp) {

        this.dialog = dialog;
        this.response = resp;
    }

    @Override
    public void run() {

        String msg = "";
        try {
            JSONObject resp = new JSONObject(response);
            // A reply without "code" skips both branches and shows the empty msg.
            if (resp.has("code")) {
                int code = resp.getInt("code");
                if (code == 0) {

                    String userId = resp.getString("id");
                    String identifier = resp.getString("vid");
                    Manager manager = Manager.getInstance();
                    manager.storage.setUserId(userId);
                    manager.storage.setIdentifier(identifier);
                    // Must come after the two setters, because loadConfig sends the stored user id
                    // and identifier as "a3" and "a4".
                    manager.loadConfig(); //用新的用户信息重新拉取配置
                    Toast.makeText(manager.activityRef.get(), "恢复购买成功！", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                } else {

                    msg = resp.getString("msg");
                }
            }
        }
        catch (Exception e) {
            msg = "出错了";
        }

        Toast.makeText(dialog.getOwnerActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
