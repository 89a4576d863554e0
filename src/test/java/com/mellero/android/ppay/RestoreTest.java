/*
 * Tests the restore dialog opened by Manager.tryRestore. A code that is too short gets a toast and
 * no request. A longer code sends a restore request; its reply either shows the reply's msg and
 * keeps the dialog open, or saves the new user and identifier, reloads the config with them and
 * closes the dialog. A failed request re-enables both buttons, and cancel closes the dialog.
 */
package com.mellero.android.ppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.pay.core.RestoreDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Restore by code, through Manager.tryRestore and the dialog's own buttons. */
public class RestoreTest extends ServerCase {

    RestoreDialog open() throws Exception {
        init(CONFIG);
        Manager.getInstance().tryRestore();
        // tryRestore shows the dialog later, so the test waits until the latest dialog is a
        // RestoreDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof RestoreDialog);
        return (RestoreDialog) ShadowDialog.getLatestDialog();
    }

    void submit(RestoreDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.restore_code)).setText(code);
        dialog.findViewById(R.id.positive).performClick();
    }

    @Test
    public void restoreSavesTheUserAndReloadsTheConfig() throws Exception {
        RestoreDialog dialog = open();
        // "short" is refused before any request. The request count stays at 1, the config request
        // from init.
        submit(dialog, "short");
        assertEquals("请输入恢复码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());

        reply("{\"code\":2,\"msg\":\"恢复码无效\"}");
        // CODE-12345 is sent as a2, together with the current user u1 as a3.
        submit(dialog, "CODE-12345");
        JSONObject restore = request();
        assertEquals("4", restore.getString("a0"));
        assertEquals("app1", restore.getString("a1"));
        assertEquals("CODE-12345", restore.getString("a2"));
        assertEquals("u1", restore.getString("a3"));
        await(() -> "恢复码无效".equals(ShadowToast.getTextOfLatestToast()));
        // A non-zero code shows the reply's msg as the toast and keeps the dialog open.
        assertTrue(dialog.isShowing());

        reply("{\"code\":0,\"id\":\"u2\",\"vid\":\"v2\"}");
        // Two replies are queued: code 0 for the restore and {} for the config reload that follows
        // it. The two request() calls read them in the same order.
        reply("{}");
        submit(dialog, "CODE-12345");
        request();
        JSONObject reload = request();
        assertEquals("1", reload.getString("a0"));
        assertEquals("u2", reload.getString("a3"));
        assertEquals("v2", reload.getString("a4"));
        // The new user and identifier are saved and also sent in the reload's a3 and a4.
        assertEquals("u2", Manager.getInstance().storage.userId);
        assertEquals("v2", Manager.getInstance().storage.identifier);
        assertEquals("恢复购买成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedCallEnablesTheButtonsAgainAndCancelCloses() throws Exception {
        RestoreDialog dialog = open();
        server.shutdown();
        submit(dialog, "CODE-12345");
        // The positive button is disabled while the request is outstanding and enabled again after
        // the failure toast.
        assertFalse(dialog.positiveButton.isEnabled());
        await(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.positiveButton.isEnabled());
        assertTrue(dialog.negativeButton.isEnabled());

        dialog.findViewById(R.id.negtive).performClick();
        assertFalse(dialog.isShowing());
    }
}
