package com.lorletec.jfk;

import android.app.Application;

import com.lorletec.jfk.injector.JInjector;

/**
 * JFk 框架 Application：提供 View 注入器并初始化 Volley 队列
 */
public class JApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity is created.
        VolleyQueue.init(this);
    }

    /** 获取 View 注入器 */
    public JInjector getInjector() {
        return JInjector.getInstance();
    }
}
