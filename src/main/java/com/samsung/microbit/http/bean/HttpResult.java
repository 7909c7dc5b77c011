/*
 * Status, message and token from a backend reply; the class has only getters, with no setters or
 * constructor.
 */
package com.samsung.microbit.http.bean;

/**
 * 服务器返回的结果
 */
public class HttpResult {

    private int status;
    private String msg;
    private String token;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
