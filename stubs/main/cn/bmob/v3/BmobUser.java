/*
 * Stand-in for Bmob's user service (a sign-in service, not served here): signs in or up a
 * number whose code matches the one BmobSMS last sent to it.
 */
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.sms.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

public class BmobUser {

    public static void signOrLoginByMobilePhone(Context context, String phone, String code, LogInListener<BmobUser> listener) {
        String sent = BmobSMS.codes.get(phone);
        if (sent != null && sent.equals(code)) {
            listener.done(new BmobUser(), null);
        } else {
            listener.done(null, new BmobException("验证码错误"));
        }
    }
}
