/*
 * Sets up the app process and records foreground sessions. onCreate starts xUtils, LitePal and
 * LiveEventBus and registers a lifecycle callback that counts started activities. When the count
 * rises from 0 to 1, a start time in epoch seconds is appended as a new DataBean to the TimeBean
 * JSON stored under "uptime" through ShareHelper. When the count falls back to 0, the last entry
 * gets its end time, the JSON is saved, and "up" is posted on the LiveEventBus "uptime" channel. A
 * static block sets the default header and footer for every SmartRefreshLayout.
 */
package com.norlenia.pricebook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.norlenia.pricebook.bean.TimeBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.xutils.x;

public class PriceBook extends Application {

    /**
     * Number of activities started but not yet stopped; 0 means no activity is visible.
     */
    private int activityCount = 0;
    private boolean isForeground = false;

    /**
     * Stores the "uptime" JSON that both lifecycle callbacks read and rewrite.
     */
    ShareHelper shareHelper = new ShareHelper(this);
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // Only the first start after every activity has stopped opens a session. Moving from A
            // to B starts B before A stops, so the count goes 1, 2, 1 and no new entry is
            // recorded.
            if (activityCount == 0) {
                //app 从后台唤醒，进入前台
                isForeground = true;
                // Whole seconds since the epoch: 1,700,000,000,123 ms becomes 1700000000.
                int time = (int) (System.currentTimeMillis() / 1000L);
                String uptime = shareHelper.getStringParam("uptime");
                // An empty stored string means no history, so a fresh TimeBean is built with this
                // session as its only entry.
                if (uptime.isEmpty()) {
                    ArrayList<TimeBean.DataBean> dataBeans = new ArrayList<>();
                    TimeBean.DataBean dataBean = new TimeBean.DataBean();
                    dataBean.setStartTime(String.valueOf(time));
                    dataBeans.add(dataBean);
                    TimeBean timeBean = new TimeBean();
                    timeBean.setList(dataBeans);
                    Gson gson = new Gson();
                    String s = gson.toJson(timeBean);
                    shareHelper.putStringParam("uptime", s);
                } else {
                    Gson gson = new Gson();
                    TimeBean timeBean = gson.fromJson(uptime, TimeBean.class);
                    TimeBean.DataBean dataBean = new TimeBean.DataBean();
                    dataBean.setStartTime(String.valueOf(time));
                    ArrayList<TimeBean.DataBean> list = timeBean.getList();
                    // The stored JSON can parse without a list, so one is created to hold this
                    // first entry.
                    if (list == null) {
                        ArrayList<TimeBean.DataBean> dataBeans = new ArrayList<>();
                        dataBeans.add(dataBean);
                        timeBean.setList(dataBeans);
                    } else {
                        timeBean.getList().add(dataBean);
                    }
                    // The whole history is written back, so the stored string grows by one entry
                    // per foreground session.
                    String s = gson.toJson(timeBean);
                    shareHelper.putStringParam("uptime", s);
                }
                Log.d("my", "onActivityStarted: " + isForeground + time);
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            // Decrementing before the check makes the last stop, 1 to 0, close the session.
            activityCount--;
            if (activityCount == 0) {
                //app 进入后台
                isForeground = false;
                int time = (int) (System.currentTimeMillis() / 1000L);
                String uptime = shareHelper.getStringParam("uptime");
                Gson gson = new Gson();
                // Relies on the matching start having stored at least one entry; the last one is
                // the session still open.
                TimeBean timeBean = gson.fromJson(uptime, TimeBean.class);
                ArrayList<TimeBean.DataBean> list = timeBean.getList();
                // The end time is filled in place on the last entry, pairing it with the start
                // time written when the app came forward.
                TimeBean.DataBean dataBean = list.get(list.size() - 1);
                dataBean.setEndTime(String.valueOf(time));
                timeBean.setList(list);
                String s = gson.toJson(timeBean);
                shareHelper.putStringParam("uptime", s);
                // Posted after the save, so subscribers that read "uptime" see the closed session.
                LiveEventBus.get("uptime").post("up");
                Log.d("my", "onActivityStopped: " + isForeground + time + "-------" + s);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    };

    static {
        // 静态代码设置全局的刷新头
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Runs for each SmartRefreshLayout with no header of its own: it sets that layout's
            // primary colors and returns a classic header in Translate spinner style.
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.color_f3f7f9, android.R.color.black);//全局设置主题颜色
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Header
            }
        });
        // 静态代码设置全局的加载更多 (上拉 刷新更多)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Runs for each layout with no footer of its own: it sets the same colors and returns
            // a classic footer with 20-size drawables.
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.color_f3f7f9, android.R.color.black);//全局设置主题颜色
                return new ClassicsFooter(context).setDrawableSize(20);//指定为经典Footer
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialised with the application before its debug flag is set from
        // BuildConfig.LOG_DEBUG.
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.LOG_DEBUG);
        LitePal.initialize(this);
        // autoClear and lifecycleObserverAlwaysActive configure LiveEventBus before any activity
        // registers for the "uptime" event.
        LiveEventBus.config()
                .autoClear(true)
                .lifecycleObserverAlwaysActive(true);
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Called only for its log output; the boolean it returns is discarded.
        isAppOnForeground(this);
    }

    /**
     * Finds the running process whose name equals this package. It returns true when that process
     * has FOREGROUND or VISIBLE importance and false otherwise, including when no process matches.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        boolean isOnForeground = false;
        List<ActivityManager.RunningAppProcessInfo> runnings = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo running : runnings) {
            // 这里有包名来判断具体是哪个应用
            if (running.processName.equals(getPackageName())) {
                if (running.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        running.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    Log.e("my", "后台显示");
                    isOnForeground = false;
                } else {
                    Log.e("my", "前台显示");
                    isOnForeground = true;
                }
                break;
            }
        }

        if (am.getRunningTasks(1).size() > 0) {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = cn.getPackageName();
        }
        return isOnForeground;
    }
}
