/*
 * Base for the app's activities. onCreate runs a fixed sequence of hooks: setNetWork first, then
 * the layout from setLayoutId, optional EventBus registration and bar styling, toast and
 * ShareHelper creation, and finally initView, initData and setListener in that order. onDestroy
 * undoes the registration and drops those references, and finish also hides the soft keyboard.
 */
package com.norlenia.pricebook.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.norlenia.pricebook.CustomToast;
import com.norlenia.pricebook.R;
import com.norlenia.pricebook.ShareHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 公共父类BaseActivity
 */
public abstract class BaseActivity extends AppCompatActivity{

    /**
     * 上下文
     */
    public Activity mContext = null;

    public CustomToast toast = null;

    public ShareHelper sh = null;

    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setNetWork();
        setContentView(setLayoutId());

        if (useEventBus()){
            EventBus.getDefault().register(this);
        }

        if (isImmersionBarEnabled()){
            initImmersionBar();
        }

        if (toast == null)toast = new CustomToast();

        if (sh == null)sh = new ShareHelper(this);

        initView();
        initData();
        setListener();
    }

    protected boolean isImmersionBarEnabled(){
        return true;
    }

    /**
     * Checked in both onCreate and onDestroy, so it must return the same value for the whole life
     * of the activity, or registering and unregistering fall out of step.
     */
    protected boolean useEventBus(){
        return false;
    }

    protected void setNetWork(){}

    protected abstract int setLayoutId();

    protected void initView(){}

    protected void setListener(){}

    protected void initData(){}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mContext = null;

        if (useEventBus()){
            EventBus.getDefault().unregister(this);
        }

        if (toast != null)toast = null;

        if (sh != null)sh = null;

        imm = null;
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_f3f7f9)
                .statusBarDarkFont(true)
                .navigationBarColor(R.color.color_ffffff)
                .navigationBarDarkIcon(true)
                .keyboardEnable(true)
                .init();
    }

    @Override
    public void finish() {
        super.finish();
        hideSoftKeyBoard();
    }

    /**
     * Fetches the input method service once and caches it in imm until onDestroy clears it.
     * Nothing is hidden when no view has focus.
     */
    public void hideSoftKeyBoard() {
        View localView = getCurrentFocus();
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if ((localView != null) && (imm != null))
            imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
