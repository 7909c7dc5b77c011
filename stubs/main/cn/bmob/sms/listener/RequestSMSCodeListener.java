/* Stand-in for Bmob's SMS callback (a sign-in service, not served here). */
package cn.bmob.sms.listener;

import cn.bmob.sms.exception.BmobException;

public interface RequestSMSCodeListener {
    void done(Integer smsId, BmobException ex);
}
