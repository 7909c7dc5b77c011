package com.samsung.microbit.http.netapi;

import com.samsung.microbit.http.bean.HttpResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 业务请求管理
 */
public interface NetService {

    /**
     * 获取首页广告
     */
    @GET
    Observable<HttpResult> getAd(
            @Url String url);

    /**
     * 发送邮箱验证码
     */
    @GET
    Observable<HttpResult> sendEmail(
            @Url String url);

    /**
     * 邮箱登录
     */
    @GET
    Observable<HttpResult> emailRegister(
            @Url String url);

    /**
     * 获取手机验证码
     */
    @FormUrlEncoded
    @POST("http://203.0.113.10/app/public/api/user/sendRegisterSMS")
    Observable<HttpResult> sendRegisterSMS(@Field("mobile") String mobile,
                                           @Field("sign") String sign, @Field("time") String time);


    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("http://203.0.113.10/app/public/api/user/appRegister")
    Observable<HttpResult> appRegister(@Field("sign") String sign, @Field("time") String time,
                                       @Field("mobile") String mobile,
                                       @Field("code") String code);

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("http://203.0.113.10/app/public/api/user/appLogout")
    Observable<HttpResult> appLogout(@Field("token") String token ,@Field("sign") String sign, @Field("time") String time);
}
