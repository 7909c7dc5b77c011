/* Stand-in for Bmob's user error (a sign-in service, not served here). */
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    public BmobException(String message) {
        super(message);
    }
}
