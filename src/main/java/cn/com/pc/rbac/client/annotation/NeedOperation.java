/*
 * Method-only runtime annotation naming the operation that is checked under the method's or
 * class's resource.
 */
package cn.com.pc.rbac.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedOperation {

    /**
     * 操作名称
     */
    String value();
}
