/*
 * Wraps each NetService call in a static method that takes the request arguments plus an Observer.
 * Each method builds the Observable from one shared service proxy and hands it to setSubscribe,
 * which starts the request off the main thread and delivers onNext, onError and onCompleted on the
 * Android main thread. The methods return at once, so callers get results only through the
 * observer. The three GET wrappers take a full URL that the caller must assemble with its query
 * string, while the three POST wrappers send form fields to fixed addresses.
 */
package com.samsung.microbit.http.network;

import com.samsung.microbit.http.bean.HttpResult;
import com.samsung.microbit.http.netapi.NetService;
import com.samsung.microbit.utils.RetrofitUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 网络接口访问 方法的封装
 */
public class NetWorks extends RetrofitUtils {

    /**
     * Cache-Control value that allows a cached response up to one day stale (60*60*24 = 86400
     * seconds) without a network fetch.
     */
    protected static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + 60 * 60 * 24;  //无网络时使用缓存
    /**
     * Cache-Control value that forces the response to be revalidated with the server each time.
     */
    protected static final String CACHE_CONTROL_NETWORK = "max-age=0";      //有网络时候直接读取
    protected static final long CACHE_STALE_SEC = 60 * 60 * 24;
    /**
     * Built once when the class loads, so getRetrofit() must succeed at that moment; every wrapper
     * below shares this one proxy.
     */
    protected static final NetService service = getRetrofit().create(NetService.class);

    /**
     * 获取手机验证码
     */
    public static void sendRegisterSMS(String mobile,
                                              String sign,
                                              String time,
                                              Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service.sendRegisterSMS(mobile,sign,time);
        setSubscribe(observable, observer);
    }

    /** 登录 获取token
     */
    public static void appRegister(String sign,
                                   String time,
                                   String mobile,
                                   String code,
                                   Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service
                .appRegister(sign, time, mobile,code);
        setSubscribe(observable, observer);
    }

    /**
     * 退出登录
     */
    public static void appLogout(String token,String sign,String time,
                                 Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service
                .appLogout(token,sign,time);
        setSubscribe(observable, observer);
    }


    /**
     * 发送邮箱验证码
     */
    public static void sendEmail(String url,
                                 Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service
                .sendEmail(url);
        setSubscribe(observable, observer);
    }

    /**
     * 邮箱登录
     */
    public static void emailRegister(String url,
                                     Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service
                .emailRegister(url);
        setSubscribe(observable, observer);
    }
    /**
     * 返回首页广告
     */
    public static void getAd(String url,
                             Observer<HttpResult> observer) {
        Observable<HttpResult> observable = service
                .getAd(url);
        setSubscribe(observable, observer);
    }




    /**
     * 设置订阅 和 线程切换
     *
     * @param observable 被观察者
     * @param observer 观察者
     * @param <T> 任意类型 视具体情况而定
     */
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer) {
        // In RxJava 1 the subscribeOn nearest the source decides where subscription happens, so
        // the request runs on the io scheduler; observeOn then moves every callback to the main
        // thread, so observers may update views directly.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 设置订阅 和 线程切换
     *
     * @param observable 被观察者
     * @param observer 观察者
     */
    public static void setSubscribe2(Observable<Object> observable, Observer<Object> observer) {
        // Same thread routing as setSubscribe, but fixed to Object for untyped streams.
        observable.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
