/*
 * Fills annotated view fields by reflection and forwards their clicks to the owning screen. An
 * activity calls inJect twice: with BEFORE_SET_CONTENT before setContentView, to apply the
 * class-level JWindowView title and fullscreen options, and with AFTER_SET_CONTENT once the layout
 * exists, so findViewById can resolve each JUIView id. inJectFragment does the same against a
 * fragment's inflated root view.
 */
package com.lorletec.jfk.injector;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorletec.jfk.JActivity;
import com.lorletec.jfk.JFragment;
import com.lorletec.jfk.annotation.JUIView;
import com.lorletec.jfk.annotation.JWindowView;

import java.lang.reflect.Field;

/**
 * 根据注解注入 Activity 或 Fragment 的 View
 */
public class JInjector {

    /** Activity 注入 View 方法 before or after SetContentView */
    public static enum InjectWhere {
        BEFORE_SET_CONTENT, AFTER_SET_CONTENT
    }

    /** 单例对象 */
    private static JInjector jfInjector;

    private JInjector() {}

    /** 单列实现 */
    public static JInjector getInstance() {
        // Created on first call and reused afterward; the class holds no per-call state.
        if (jfInjector == null) {
            jfInjector = new JInjector();
        }
        return jfInjector;
    }

    /**
     * Activity 注入 View
     *
     * @param activity
     */
    public void inJect(final Activity activity, InjectWhere injectWhere) {
        switch (injectWhere) {
        case BEFORE_SET_CONTENT:
            if (activity.getClass().isAnnotationPresent(JWindowView.class)) {
                JWindowView jWindowView = activity.getClass().getAnnotation(JWindowView.class);
                boolean noTitle = jWindowView.noTitle();
                boolean fullScreen = jWindowView.fullScreen();
                if (noTitle) {
                    // Android requires window features to be requested before setContentView,
                    // which is why this belongs to the BEFORE_SET_CONTENT step.
                    activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                if (fullScreen) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            break;

        case AFTER_SET_CONTENT:
            // 注入View
            Class clasz = activity.getClass();
            // Walks from the concrete class up to, but not including, JActivity, so fields in
            // intermediate superclasses are injected but JActivity's own are not. The activity
            // must extend JActivity, or the walk passes Object and reaches null.
            while (clasz != JActivity.class) {
                // Returns only this class's own fields, private ones included, which is why the
                // loop climbs superclasses.
                Field[] fields = clasz.getDeclaredFields();
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        // 判断当前字段是否包含注解
                        if (field.isAnnotationPresent(JUIView.class)) {
                            injectView(activity, field); // 注解view
                        }
                    }
                }
                clasz = clasz.getSuperclass(); // 获取父级
            }
            break;
        default:
            break;
        }
    }

    /** 注解View */
    private void injectView(final Activity activity, final Field field) {
        JUIView uiInjectView = field.getAnnotation(JUIView.class);
        try {
            field.setAccessible(true);
            // A missing id stores null in the field, and a field type that doesn't fit the found
            // view throws IllegalArgumentException, which is only printed.
            field.set(activity, activity.findViewById(uiInjectView.id()));

            final boolean onClickListener = uiInjectView.onClickListener();
            // Reading the field back means a null or non-View value gets no click listener.
            Object ob = field.get(activity);
            if (ob instanceof View && onClickListener) {
                ((View) ob).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 调用
                        ((JActivity) activity).viewOnClickListener(view);
                    }
                });
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragmemt 注入 View
     *
     * @param jFragment
     */
    public void inJectFragment(final JFragment jFragment, View view) {
        // Unlike the activity path, only fields declared on the fragment's concrete class are
        // scanned, not its superclasses.
        Class clasz = jFragment.getClass();

        Field[] fields = clasz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                // 判断当前字段是否包含注解
                if (field.isAnnotationPresent(JUIView.class)) {
                    injectFragmentView(jFragment, view, field); // 注解view
                }
            }
        }
    }

    /** 注解View */
    private void injectFragmentView(final JFragment jFragment, final View view, final Field field) {
        JUIView uiInjectView = field.getAnnotation(JUIView.class);
        try {
            field.setAccessible(true);
            // Looks the id up under the passed root, so this must run after the fragment's layout
            // is inflated.
            field.set(jFragment, view.findViewById(uiInjectView.id()));

            final boolean onClickListener = uiInjectView.onClickListener();
            Object ob = field.get(jFragment);
            if (ob instanceof View && onClickListener) {
                ((View) ob).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 调用
                        jFragment.viewOnClickListener(v);
                    }
                });
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
