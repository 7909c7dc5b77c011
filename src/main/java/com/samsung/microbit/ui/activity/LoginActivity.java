/*
 * Logs a user in with either a phone number or an email address typed into one field, using a code
 * the server sends first. onClick decides the account type with checkNo (7 to 11 digits) and,
 * failing that, isEmail; the code button then calls sendCode or sendEmail, and the login button
 * calls loginByPhone or loginByEmail. Each request carries a time in seconds and a sign derived
 * from it by double MD5, and goes out through NetWorks. On status 1 the login flag and token are
 * stored and HomeActivity replaces this screen; any other status shows the server message. The
 * code button countdown lives in field i, which a background thread decrements and handler renders
 * on the main thread.
 */
package com.samsung.microbit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.microbit.R;
import com.samsung.microbit.http.bean.HttpResult;
import com.samsung.microbit.http.network.NetWorks;
import com.samsung.microbit.utils.MD5Tools;
import com.samsung.microbit.utils.MyPreference;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observer;
import rx.functions.Action1;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText inputPhoneEt;
    private EditText inputCodeEt;
    private Button requestCodeBtn;
    private Button commitBtn;
    private Context context;
    /**
     * Seconds left in the code-button countdown; the countdown thread writes it and handler reads
     * it. The first request counts from 60, and later ones count from 30 because of the reset in
     * handler.
     */
    private int i = 60;
    /**
     * Runs on the main thread, so the countdown thread posts messages here and never touches the
     * button itself; -9 means one tick and -8 means the countdown has ended.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                // 表示按钮不可用状态的剩余秒数
                requestCodeBtn.setText("重新发送(" + i + ")");
            } else if (msg.what == -8) {
                // Countdown finished: the button becomes usable again and i is reset to 30, so the
                // next request counts down from 30 rather than 60.
                requestCodeBtn.setText("获取验证码");
                requestCodeBtn.setClickable(true);
                i = 30;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        inputPhoneEt = (EditText) findViewById(R.id.login_input_phone_et);
        inputCodeEt = (EditText) findViewById(R.id.login_input_code_et);
        requestCodeBtn = (Button) findViewById(R.id.login_request_code_btn);
        commitBtn = (Button) findViewById(R.id.login_commit_btn);

        requestCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; the same text may be a phone number or an email address.
        String phoneNums = inputPhoneEt.getText().toString();
        switch (v.getId()) {

            case R.id.login_request_code_btn://点击获取验证码按钮
                // Digits take priority: an entry of 7 to 11 digits goes to SMS, anything else must
                // pass isEmail, and a 6-digit or 12-digit entry gets the format error.
                if (checkNo(phoneNums)) {
                    sendCode(phoneNums);
                } else if (isEmail(phoneNums)) {
                    sendEmail(phoneNums);
                } else {
                    Toast.makeText(this, "格式输入有误！", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.login_commit_btn://点击登录按钮
                String sign = null;
                String temp = null;
                // Seconds since the epoch as text; for example, 1700000000123 ms becomes
                // "1700000000". The same string is sent as the time field alongside sign.
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                try {
                    // If MD5 throws, the exception is only printed and temp stays null.
                    temp = MD5Tools.getMD5(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // sign is the MD5 of a fixed prefix joined with the MD5 of time; if temp is null,
                // the prefix is joined with the literal text "null", and if this call throws, sign
                // itself stays null.
                try {
                    sign = MD5Tools.getMD5("SIGN_SALT_PLACEHOLDER" + temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The code is passed exactly as typed, with no local check for emptiness.
                String code = inputCodeEt.getText().toString();

                if (checkNo(phoneNums)) {
                    loginByPhone(sign, time, phoneNums, code);
                } else if (isEmail(phoneNums)) {
                    loginByEmail(sign, time, phoneNums, code);
                } else {
                    Toast.makeText(this, "账号格式输入有误！", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Posts the phone number and code. On status 1 it stores the login flag, the returned token
     * under "apptoken" and the number under "userphonenumber", then opens HomeActivity and
     * finishes so Back does not return here.
     */
    private void loginByPhone(String sign, String time, final String mobile, String code) {
        NetWorks.appRegister(sign, time, mobile, code, new Observer<HttpResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Network and parsing failures are only logged; the user sees no message and the
                // screen stays as it is.
                Log.i("onError()", "" + e.getLocalizedMessage());
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (httpResult.getStatus() == 1) {
                    setLoginState(true);
                    MyPreference.getInstace(context).putString("apptoken", httpResult.getToken());
                    MyPreference.getInstace(context).putString("userphonenumber", mobile);
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setLoginState(false);
                    Toast.makeText(LoginActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * GET variant for email: the query string is built by plain concatenation, so the email, code,
     * sign and time appear in the URL exactly as given.
     */
    private void loginByEmail(String sign, String time, final String email, String code) {
        String url = "http://203.0.113.10/app/public/api/user/emailRegister" + "?email=" + email +
                "&code=" + code + "&sign=" + sign + "&time=" + time;
        // The code value is masked as *** before logging; the rest of the URL, including sign and
        // time, is logged unchanged.
        Log.e("url-email", "" + url.replace("&code=" + code, "&code=***"));
        NetWorks.emailRegister(url, new Observer<HttpResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.i("onError()", "" + e.getLocalizedMessage());
            }

            @Override
            public void onNext(HttpResult httpResult) {
                if (httpResult.getStatus() == 1) {
                    setLoginState(true);
                    MyPreference.getInstace(context).putString("apptoken", httpResult.getToken());
                    // The email is stored under the same "userphonenumber" key the phone path
                    // uses, so readers of that key may get either form.
                    MyPreference.getInstace(context).putString("userphonenumber", email);
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    setLoginState(false);
                    Toast.makeText(LoginActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Requests READ_PHONE_STATE first, and signs and sends the email request only if it is
     * granted. The countdown below starts right after the permission request is made, whatever the
     * permission result or server reply.
     */
    private void sendEmail(String email) {
        RxPermissions.getInstance(context)
                .request("android.permission.READ_PHONE_STATE")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            String sign = null;
                            String temp = null;
                            String time = String.valueOf(System.currentTimeMillis() / 1000);
                            try {
                                temp = MD5Tools.getMD5(time);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                sign = MD5Tools.getMD5("SIGN_SALT_PLACEHOLDER" + temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String url = "http://203.0.113.10/app/public/api/user/sendEmail" + "?email=" + email +
                                    "&sign=" + sign + "&time=" + time;
                            Log.e("url-sendemail", "" + url);
                            NetWorks.sendEmail(url, new Observer<HttpResult>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.i("onError()", "" + e.getLocalizedMessage());
                                }

                                @Override
                                public void onNext(HttpResult httpResult) {
                                    // Whatever the status, only the server message is shown here;
                                    // whether the code is right is decided later, at login.
                                    Toast.makeText(LoginActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(context, "权限获取失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Disabled before the thread starts, so another tap cannot begin a second countdown while
        // this one runs.
        requestCodeBtn.setClickable(false);
        requestCodeBtn.setText("重新发送(" + i + ")");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // While i is above zero, each pass posts a tick, sleeps one second and decrements
                // i. Starting from 60, this posts 60 ticks and ends about 60 seconds later with i
                // at 0.
                for (; i > 0; i--) {
                    handler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Sent once after the loop so handler re-enables the button.
                handler.sendEmptyMessage(-8);
            }
        }).start();
    }

    /**
     * 获取短信验证码
     *
     * @param number
     */
    private void sendCode(String number) {

        // Same permission gate and countdown as sendEmail, but the signed request is a form POST
        // of the number rather than a hand-built URL.
        RxPermissions.getInstance(context)
                .request("android.permission.READ_PHONE_STATE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    String sign = null;
                    String temp = null;
                    String time = String.valueOf(System.currentTimeMillis() / 1000);
                    try {
                        temp = MD5Tools.getMD5(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        sign = MD5Tools.getMD5("SIGN_SALT_PLACEHOLDER" + temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // number can be used inside the callback because the parameter is effectively
                    // final.
                    NetWorks.sendRegisterSMS(number, sign, time, new Observer<HttpResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("onError()", "" + e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(HttpResult httpResult) {
                            Toast.makeText(LoginActivity.this, httpResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, "权限获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        requestCodeBtn.setClickable(false);
        requestCodeBtn.setText("重新发送(" + i + ")");

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (; i > 0; i--) {
                    handler.sendEmptyMessage(-9);
                    if (i <= 0) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(-8);
            }
        }).start();
    }

    /**
     * 判断手机号码是否合理
     *
     * @param phoneNums
     */
    private boolean judgePhoneNums(String phoneNums) {
        // Requires both exactly 11 characters and the 1[3578] pattern; on failure it also shows a
        // toast, so it is more than a pure check.
        if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
            return true;
        }
        Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 判断一个字符串的位数
     *
     * @param str
     * @param length
     * @return
     */
    public static boolean isMatchLength(String str, int length) {
        // An empty string returns false even when length is 0; a null string would throw a
        // NullPointerException here.
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }

    /**
     * 验证输入的账号是否合规
     *
     * @param mobileNums
     * @return
     */
    public static boolean checkNo(String mobileNums) {
        // Accepts 7 to 11 characters, all digits: "1234567" passes, "123456" and "123456789012"
        // fail on length, and "12345a7" fails the regex.
        if (mobileNums.length() > 6 && mobileNums.length() < 12) {
            String check = "[0-9]+";
            return mobileNums.matches(check) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * 验证手机号码
     *
     * @param mobileNums
     * @return
     */
    public static boolean isMobileNO(String mobileNums) {
        String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobileNums))
            return false;
        else
            return mobileNums.matches(telRegex);
    }

    /**
     * 验证 email
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {

        String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(strPattern)) {
            return false;
        } else {
            return strEmail.matches(strPattern);
        }
    }

    /**
     * Stores the flag in the "user" preferences file under "loginState"; apply() writes
     * asynchronously, so the next screen may start before the write reaches disk.
     */
    private void setLoginState(boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("loginState", state);
        editor.apply();
    }

}
