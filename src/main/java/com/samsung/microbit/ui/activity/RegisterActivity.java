/*
 * Offers phone sign-up or login through the Bmob SDK instead of the app's own server. The code
 * link checks the number and asks Bmob to text a code using the "micro:bit" template. The sign-in
 * button then passes the typed number and code to BmobUser.signOrLoginByMobilePhone. Success is
 * only logged, so the screen stays open; failures show the SDK message in a toast.
 */
package com.samsung.microbit.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.LogInListener;

import com.samsung.microbit.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_code;
    private TextView tv_login;
    private EditText ed_password;
    private EditText et_number;
    private EditText et_code;
    /**
     * Captured when a code is requested; the sign-in button reads the number field again instead
     * of using this value.
     */
    private String phoneNumber;
    private Context context;
    private Button email_sign_in_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        et_number = (EditText) findViewById(R.id.et_number);
        et_code = (EditText) findViewById(R.id.et_code);
        ed_password = (EditText) findViewById(R.id.ed_password);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setOnClickListener(this);
        email_sign_in_button = (Button) findViewById(R.id.email_sign_in_button);
        email_sign_in_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_login:
                finish();
                break;

            case R.id.tv_code:
                // An empty number gets its own message first; an invalid number also clears the
                // field. In both cases the method returns before any SMS request is made.
                phoneNumber = et_number.getText().toString();
                boolean isPhoneNum = isMobileNO(phoneNumber);
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!isPhoneNum) {
                    et_number.setText("");
                    Toast.makeText(this, "请输入有效的手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success, smsId is logged so that this particular send can be looked up later;
                // on failure, the SDK error text is shown.
                BmobSMS.requestSMSCode(context, phoneNumber, "micro:bit", new RequestSMSCodeListener() {
                    @Override
                    public void done(Integer smsId, BmobException ex) {
                        if (ex == null) {//验证码发送成功
                            Log.i("bmob", "短信id：" + smsId);//用于查询本次短信发送详情
                        } else {
                            Toast.makeText(context, "验证码发送失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                break;

            case R.id.email_sign_in_button:
                // The number and code go to Bmob exactly as typed, with no local validation on
                // this path.
                BmobUser.signOrLoginByMobilePhone(context,
                        et_number.getText().toString(),
                        et_code.getText().toString(),
                        new LogInListener<BmobUser>() {
                            @Override
                            public void done(BmobUser o, cn.bmob.v3.exception.BmobException e) {
                                // A non-null user means the login succeeded; otherwise the
                                // exception message is shown.
                                if (o != null) {
                                    Log.i("smile", "用户登陆成功");
                                } else {
                                    Toast.makeText(context, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                break;
        }
    }

    /**
     * 验证手机号码
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNO(String mobiles) {
        // Wider than LoginActivity's check: a 1, then any digit from 3 to 9, then nine more
        // digits. For example, "19912345678" passes here but fails there.
        String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }


}
