package com.mivato.jmessagemodule.command;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记命令处理方法，JMClient初始化时通过反射注册
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {
    /**
     * 命令关键字，如 "app list running"
     */
    String keyword();

    String englishAlias() default "";

    String chineseAlias() default "";

    String letterAlias() default "";

    String desc() default "";
}
