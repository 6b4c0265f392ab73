package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.model.Operator;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Role;

import java.util.List;

/**
 * RBAC服务
 */
public interface RbacService {

    /**
     * 角色列表
     *
     * @return 角色实体列表
     */
    List<Role> listRolesOf(Long accountId);

    /**
     * 拥有的权限列表
     *
     * @param accountId 账号ID
     * @return 权限列表
     */
    List<Permission> listPermissionsOfOperator(Long accountId);

    /**
     * 角色拥有的权限列表
     *
     * @param roleName 角色名称
     * @return 权限列表
     */
    default List<Permission> listPermissionsOfRole(String roleName) {
        // Defaults to null and is not called by the interceptor.
        return null;
    }

    /**
     * Defaults to null; loadRbacContext stores the result as is, so operator() returns null unless
     * overridden.
     */
    default Operator findOperator(Long accountId) {
        return null;
    }
}
