/*
 * Drives RegisterActivity under Robolectric, checking its toasts, its log lines and the code that
 * BmobSMS.codes keeps for each number. A fresh activity is built for each test, but the static
 * code map is shared across tests, so each test uses its own number.
 */
package com.samsung.microbit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.sms.BmobSMS;
import com.samsung.microbit.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity activity;
    private EditText number;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        number = activity.findViewById(R.id.et_number);
    }

    /**
     * True if any line logged under the tag has exactly this message.
     */
    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void requestsCodeOnlyForValidNumber() {
        activity.findViewById(R.id.tv_code).performClick();
        // An empty number is refused before any code request.
        assertEquals("联系电话不能为空", ShadowToast.getTextOfLatestToast());

        number.setText("12812345678");
        activity.findViewById(R.id.tv_code).performClick();
        assertEquals("请输入有效的手机号码！", ShadowToast.getTextOfLatestToast());
        // An invalid number is refused and the field is cleared, with no code requested.
        assertEquals("", number.getText().toString());
        assertFalse(BmobSMS.codes.containsKey("12812345678"));

        number.setText("14912345678");
        activity.findViewById(R.id.tv_code).performClick();
        assertTrue(BmobSMS.codes.containsKey("14912345678"));
        // A successful code request logs its sms id under the tag bmob.
        assertTrue(ShadowLog.getLogsForTag("bmob").get(0).msg.startsWith("短信id："));
    }

    @Test
    public void signsInWithTheSentCodeOnly() {
        number.setText("13912345678");
        activity.findViewById(R.id.tv_code).performClick();
        EditText code = activity.findViewById(R.id.et_code);

        // A code with an extra leading x never matches, so sign-in fails and the toast shows the
        // error's message.
        code.setText("x" + BmobSMS.codes.get("13912345678"));
        activity.findViewById(R.id.email_sign_in_button).performClick();
        assertFalse(logged("smile", "用户登陆成功"));
        assertEquals("登录失败：验证码错误", ShadowToast.getTextOfLatestToast());

        code.setText(BmobSMS.codes.get("13912345678"));
        activity.findViewById(R.id.email_sign_in_button).performClick();
        // The exact code signs in; success shows only as the log line.
        assertTrue(logged("smile", "用户登陆成功"));
    }

    @Test
    public void tvLoginGoesBack() {
        activity.findViewById(R.id.tv_login).performClick();
        // The login link just finishes this activity.
        assertTrue(activity.isFinishing());
    }
}
