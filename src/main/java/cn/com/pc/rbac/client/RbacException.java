/*
 * Checked exception signalling a failed permission check, carrying only a message.
 */
package cn.com.pc.rbac.client;

/**
 * RBAC校验异常
 */
public class RbacException extends Exception {

    public RbacException(String message) {
        super(message);
    }
}
