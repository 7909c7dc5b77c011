/*
 * Stand-in for Bmob's SMS service (a sign-in service, not served here): requestSMSCode makes a
 * code for the number, keeps it and logs it in place of the text message, then calls back with an sms id.
 */
package cn.bmob.sms;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.bmob.sms.listener.RequestSMSCodeListener;

public class BmobSMS {

    /** the code last sent to each number */
    public static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();
    private static int smsId;

    public static void requestSMSCode(Context context, String phone, String template, RequestSMSCodeListener listener) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Log.i("BmobSMS", template + " code for " + phone + ": " + code);
        listener.done(++smsId, null);
    }
}
