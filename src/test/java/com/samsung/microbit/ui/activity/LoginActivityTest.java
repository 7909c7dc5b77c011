package com.samsung.microbit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.samsung.microbit.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private EditText account;
    private Button requestCode;

    @Before
    public void open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.samsung.microbit");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        account = activity.findViewById(R.id.login_input_phone_et);
        requestCode = activity.findViewById(R.id.login_request_code_btn);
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
        account.setText("13800abc");
        requestCode.performClick();
        assertEquals("格式输入有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(requestCode.isClickable());

        activity.findViewById(R.id.login_commit_btn).performClick();
        assertEquals("账号格式输入有误！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void validatorRules() {
        assertTrue(LoginActivity.checkNo("1234567"));
        assertTrue(LoginActivity.checkNo("12345678901"));
        assertFalse(LoginActivity.checkNo("123456"));
        assertFalse(LoginActivity.checkNo("123456789012"));
        assertFalse(LoginActivity.checkNo("123456a"));

        assertTrue(LoginActivity.isEmail("user.name@mail.example.com"));
        assertFalse(LoginActivity.isEmail("user@mail"));
        assertFalse(LoginActivity.isEmail("user@@mail.com"));

        assertTrue(LoginActivity.isMobileNO("13812345678"));
        assertFalse(LoginActivity.isMobileNO("14812345678"));
        assertFalse(LoginActivity.isMobileNO("1381234567"));
        assertFalse(LoginActivity.isMobileNO(""));
        assertTrue(RegisterActivity.isMobileNO("14812345678"));
        assertFalse(RegisterActivity.isMobileNO("12812345678"));
        assertFalse(RegisterActivity.isMobileNO(""));

        assertTrue(LoginActivity.isMatchLength("13812345678", 11));
        assertFalse(LoginActivity.isMatchLength("1381234567", 11));
        assertFalse(LoginActivity.isMatchLength("", 0));
    }
}
