/*
 * Describes what one operator holds, namely roles and permissions, and answers membership
 * questions by linear scans with null-aware string equality. The three accessors supply the data,
 * and the default checks re-read it on every call. The interceptor evaluates Rbac expressions with
 * this object as root, so these methods can be called by name inside such expressions.
 */
package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.model.Operation;
import cn.com.pc.rbac.client.model.Operator;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Role;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 权限校验上下文
 */
public interface RbacContext {

    /**
     * 获取操作员
     *
     * @return 操作员
     */
    Operator operator();

    /**
     * 关联的角色列表
     *
     * @return 角色列表
     */
    List<Role> roles();

    /**
     * 拥有的权限列表
     *
     * @return 权限列表
     */
    List<Permission> permissions();

    /**
     * 判断是否拥有角色
     *
     * @param roles 角色列表
     * @return 是否拥有角色
     */
    default boolean hasRole(String[] roles) {
        // Returns true as soon as any held role matches any requested name; an empty requested
        // array or no held roles gives false.
        for (Role role : roles()) {
            for (String r : roles) {
                if (StringUtils.equals(role.getName(), r)) {
                    return true;
                }
            }
        }
        return false;
    }

    default boolean hasResource(String resource) {
        for (Permission permission : permissions()) {
            if (StringUtils.equals(permission.getResource().getName(), resource)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only operations under a permission whose resource name matches count; if one matching entry
     * lacks the operation, later entries with the same resource are still searched.
     */
    default boolean can(String resource, String operation) {
        for (Permission permission : permissions()) {
            if (StringUtils.equals(permission.getResource().getName(), resource)) {
                for (Operation op : permission.getOperations()) {
                    if (StringUtils.equals(op.getName(), operation)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
