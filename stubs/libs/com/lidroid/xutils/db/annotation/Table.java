// 替代 xUtils 2 (com.lidroid.xutils) 的同名注解，按本项目调用方的用法编写。
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 实体对应的表名；不写时用类名（'.' 换成 '_'） */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name() default "";
}
