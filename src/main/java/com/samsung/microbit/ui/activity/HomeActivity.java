package com.samsung.microbit.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 登录后的首页
 */
public class HomeActivity extends AppCompatActivity {
}
