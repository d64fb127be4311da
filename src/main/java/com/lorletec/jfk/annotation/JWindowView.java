/*
 * Marks an activity class with two window choices, hiding the title bar and going full screen,
 * kept at run time for reflection.
 */
package com.lorletec.jfk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Activity 窗口设置：无标题栏、全屏
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface JWindowView {
    boolean noTitle() default false;

    boolean fullScreen() default false;
}
