/*
 * Builds a Retrofit client for subclasses: relative endpoint paths resolve against the fixed base
 * URL, JSON bodies convert with Gson, and calls can return RxJava Observables. Each call builds a
 * new instance.
 */
package com.samsung.microbit.utils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 的创建
 */
public abstract class RetrofitUtils {

    private static final String BASE_URL = "http://203.0.113.10/app/public/api/user/";

    protected static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
