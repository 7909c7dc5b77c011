/*
 * Drives LoginActivity under Robolectric against one BackendServer that the whole class shares; it
 * starts on the http.proxyPort property before all tests and stops after them. Each test rebuilds
 * the activity from the package's launch intent, types into its fields and clicks its buttons.
 * Backend answers arrive on the main looper, so await idles that looper until a condition holds.
 * Tests read the code the server stored for an account and commit it to log in. NetWorksTest
 * reuses await.
 */
package com.samsung.microbit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.samsung.microbit.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Static because one server serves every test; codes from earlier tests remain, so each test
     * uses its own account.
     */
    private static BackendServer server;
    private LoginActivity activity;
    private EditText account;
    private Button requestCode;

    @Before
    public void open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.samsung.microbit");
        // Checks that the manifest's launcher entry is LoginActivity before building it from that
        // same intent.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through its lifecycle to resumed and visible, so its views
        // can be looked up right away.
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        account = activity.findViewById(R.id.login_input_phone_et);
        requestCode = activity.findViewById(R.id.login_request_code_btn);
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer(Integer.getInteger("http.proxyPort"));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until done, as the app's answers arrive there. */
    public static void await(BooleanSupplier done) {
        // The condition is checked before each sleep, so a condition that already holds returns at
        // once; otherwise there are at most 500 rounds of 10 ms, about 5 seconds.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure instead of being ignored.
                throw new AssertionError(e);
            }
            // Runs whatever the network threads have posted to the main looper since the last
            // round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private void requestCodeFor(String to) {
        // The code request needs READ_PHONE_STATE; without it the activity only shows 权限获取失败, as
        // smsCodeNeedsPhoneStatePermission checks.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        account.setText(to);
        requestCode.performClick();
        // The button is disabled and shows a 60-second countdown right after the click, before any
        // answer arrives.
        assertFalse(requestCode.isClickable());
        assertEquals("重新发送(60)", requestCode.getText().toString());
        // Waits for the first toast, which must report the code as sent.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    private void commit(String code, BooleanSupplier done) {
        ((EditText) activity.findViewById(R.id.login_input_code_et)).setText(code);
        // The done condition decides when the answer counts as handled: a second toast for a
        // refusal, or the activity finishing for a login.
        activity.findViewById(R.id.login_commit_btn).performClick();
        await(done);
    }

    private void assertLoggedIn(String account) {
        // The login flag is kept in the "user" preferences file, while the account and token go to
        // the default preferences.
        assertTrue(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("loginState", false));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(account, preferences.getString("userphonenumber", null));
        // 36 characters of hex digits and dashes, the UUID form of token that BackendServer
        // issues.
        assertTrue(preferences.getString("apptoken", "").matches("[0-9a-f-]{36}"));
        // A login must also have started HomeActivity.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensFromLauncher() {
        assertEquals("手机号或邮箱", account.getHint().toString());
        assertEquals("验证码", ((EditText) activity.findViewById(R.id.login_input_code_et)).getHint().toString());
        assertEquals("获取验证码", requestCode.getText().toString());
        assertEquals("登录", ((Button) activity.findViewById(R.id.login_commit_btn)).getText().toString());
    }

    @Test
    public void badAccountIsRefusedWithoutRequest() {
        // Letters make the text neither a phone number nor an email, so no request may reach the
        // server.
        account.setText("13800abc");
        requestCode.performClick();
        assertEquals("格式输入有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(requestCode.isClickable());
        assertFalse(server.codes.containsKey("13800abc"));

        // Commit is refused as well, with its own message, and no activity is started.
        activity.findViewById(R.id.login_commit_btn).performClick();
        assertEquals("账号格式输入有误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smsCodeIsSentWhenPermitted() {
        requestCodeFor("13800138000");
        assertTrue(server.codes.containsKey("13800138000"));
    }

    @Test
    public void smsCodeNeedsPhoneStatePermission() {
        // No permission is granted here, so the click ends in a toast and the server never makes a
        // code.
        account.setText("13800138001");
        requestCode.performClick();
        assertEquals("权限获取失败", ShadowToast.getTextOfLatestToast());
        assertFalse(server.codes.containsKey("13800138001"));
    }

    @Test
    public void emailCodeIsSent() {
        requestCodeFor("user@example.com");
        assertTrue(server.codes.containsKey("user@example.com"));
    }

    @Test
    public void logsInByPhoneWithTheSentCodeOnly() {
        requestCodeFor("13900139000");
        // The commit waits for a second toast, because the first one already reported the code as
        // sent.
        commit("x" + server.codes.get("13900139000"), () -> ShadowToast.shownToastCount() > 1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // With a default of true, this passes only if loginState was written as false, not merely
        // left unset.
        assertFalse(activity.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("loginState", true));

        // The exact code is then accepted; the activity finishing marks the end of the login.
        commit(server.codes.get("13900139000"), activity::isFinishing);
        assertLoggedIn("13900139000");
    }

    @Test
    public void logsInByEmailWithTheSentCode() {
        requestCodeFor("mail.user@example.com");
        commit(server.codes.get("mail.user@example.com"), activity::isFinishing);
        assertLoggedIn("mail.user@example.com");
    }

    @Test
    public void validatorRules() {
        // checkNo accepts 7 to 11 digits only: 7 and 11 digits pass, while 6, 12 and a letter
        // fail.
        assertTrue(LoginActivity.checkNo("1234567"));
        assertTrue(LoginActivity.checkNo("12345678901"));
        assertFalse(LoginActivity.checkNo("123456"));
        assertFalse(LoginActivity.checkNo("123456789012"));
        assertFalse(LoginActivity.checkNo("123456a"));

        // An email needs a dotted domain and a single @.
        assertTrue(LoginActivity.isEmail("user.name@mail.example.com"));
        assertFalse(LoginActivity.isEmail("user@mail"));
        assertFalse(LoginActivity.isEmail("user@@mail.com"));

        // LoginActivity's rule refuses the 148 prefix and 10 digits, RegisterActivity's accepts
        // 148 but refuses 128, and both refuse an empty string.
        assertTrue(LoginActivity.isMobileNO("13812345678"));
        assertFalse(LoginActivity.isMobileNO("14812345678"));
        assertFalse(LoginActivity.isMobileNO("1381234567"));
        assertFalse(LoginActivity.isMobileNO(""));
        assertTrue(RegisterActivity.isMobileNO("14812345678"));
        assertFalse(RegisterActivity.isMobileNO("12812345678"));
        assertFalse(RegisterActivity.isMobileNO(""));

        // The length must match exactly, and an empty string fails even for length 0.
        assertTrue(LoginActivity.isMatchLength("13812345678", 11));
        assertFalse(LoginActivity.isMatchLength("1381234567", 11));
        assertFalse(LoginActivity.isMatchLength("", 0));
    }
}
