/* Stand-in for Bmob's sign-in callback (a sign-in service, not served here). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public interface LogInListener<T> {
    void done(T user, BmobException e);
}
