package com.pelrelio.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sys.ShadowXmSysApi;
import com.nordaren.core.sys.XmSysApi;
import com.nordaren.core.sys.XmSysManager;
import com.pelrelio.R;
import com.pelrelio.activity.device.Sdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import app.settings.SharedPrefs;
import app.util.AppTypeUtil;

/** Delete account: the explanation page leads on; the account is then removed from the service. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    @After
    public void logOut() {
        XmSysManager.getInstance().xmLogout();
    }

    @Test
    public void explainThenDeleteRemovesTheAccount() throws Exception {
        Accounts.login("bob@example.com", "secret2");
        DeleteAccountExplainActivity explain = Robolectric.setupActivity(DeleteAccountExplainActivity.class);
        explain.findViewById(R.id.btn_agree).performClick();
        assertEquals(explain.getString(R.string.delete_account_tips2), explain.tipsText.getText().toString());
        explain.findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(explain).getNextStartedActivity();
        assertEquals(DeleteAccountActivity.class.getName(), next.getComponent().getClassName());

        DeleteAccountActivity a = Robolectric.buildActivity(DeleteAccountActivity.class, next).setup().get();
        a.passwordInput.setText("wrong");
        a.findViewById(R.id.btn_get_verifycode).performClick();
        Sdk.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());

        a.passwordInput.setText("secret2");
        a.findViewById(R.id.btn_get_verifycode).performClick();
        Sdk.await(() -> a.findViewById(R.id.btn_get_verifycode).getVisibility() == View.GONE);
        String name = AppTypeUtil.toPlatformUsername("bob@example.com");
        a.verifyCodeInput.setText(String.valueOf(ShadowXmSysApi.verifyCodeOf(name)));
        a.findViewById(R.id.btn_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertFalse(XmSysApi.getInstance().native_xmCheckAccountExist(name));
        assertEquals(1001, shadowOf(a).getResultCode());
    }

    @Test
    public void unbindingTheDevicesDropsEachCameraCachedCloudInformation() throws Exception {
        XmDevice camera = Sdk.login("eve@example.com");
        DeleteAccountActivity a = Robolectric.setupActivity(DeleteAccountActivity.class);
        int userId = XmSysManager.getInstance().xmGetCurAccount().getmUserId();
        // as the device list keeps a camera's cloud reply and its refresh time
        String cacheKey = "SP_KEY_QueryCloudInformation_Json" + userId + camera.getmUuid();
        String timeKey = String.format(Locale.getDefault(), "SP_KEY_LAST_REQUEST_TIME-%d-%s", userId, camera.getmUuid());
        SharedPrefs.setString(a, cacheKey, "{\"cloud\":{\"function\":\"B\",\"style\":3}}");
        SharedPrefs.setLong(a, timeKey, System.currentTimeMillis());

        a.unbindDevices();
        Sdk.await(() -> SharedPrefs.getString2(a, cacheKey).isEmpty());

        assertEquals(-1L, SharedPrefs.getLongDefaultMinusOne(a, timeKey));
    }
}
