/* Stand-in for Bmob's SMS error (a sign-in service, not served here). */
package cn.bmob.sms.exception;

public class BmobException extends Exception {
}
