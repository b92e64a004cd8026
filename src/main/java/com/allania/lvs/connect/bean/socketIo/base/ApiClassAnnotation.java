/*
 * Runtime annotation for types that carries one class reference, readable through reflection while
 * the app runs.
 */
package com.allania.lvs.connect.bean.socketIo.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiClassAnnotation
{
    Class cls();
}
