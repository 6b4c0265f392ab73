/*
 * Carries a SpEL expression on a class or method that must evaluate to Boolean true against the
 * caller's RbacContext.
 */
package cn.com.pc.rbac.client.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Rbac {

    /**
     * RBAC表达式
     *
     * @return 支持SpEL表达式
     */
    String value();

}
