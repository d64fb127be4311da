package com.lorletec.jfk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入 View：id 为控件 id，onClickListener 为 true 时点击交给 viewOnClickListener
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JUIView {
    /**
     * The id names the view to inject. RUNTIME retention lets reflection read it.
     */
    int id();

    boolean onClickListener() default false;
}
