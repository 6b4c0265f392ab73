/*
 * Runtime annotation for a class or method listing role names; holding any one of them passes.
 */
package cn.com.pc.rbac.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface NeedRole {

    String[] value();
}
