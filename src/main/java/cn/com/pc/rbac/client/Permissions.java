/*
 * Collects permissions through a chainable builder: each permission call wraps one resource name
 * and any number of operation names into a Permission and appends it. Repeating a resource name
 * adds a second entry rather than merging the two.
 */
package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.model.Operation;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Resource;

import java.util.ArrayList;
import java.util.List;

public class Permissions {

    /**
     * 创建权限
     *
     * @return 构造者
     */
    public static PermissionsBuilder builder() {
        return new PermissionsBuilder();
    }

    /**
     * 权限构造者
     */
    public static class PermissionsBuilder {
        List<Permission> permissionList = new ArrayList<>();

        PermissionsBuilder() {
        }

        /**
         * 权限
         *
         * @param resourceName   资源名称
         * @param operationNames 操作名称列表
         * @return 构造者
         */
        public PermissionsBuilder permission(String resourceName, String... operationNames) {
            List<Operation> operationList = new ArrayList<>();
            for (String operationName : operationNames) {
                operationList.add(Operation.builder().name(operationName).build());
            }
            Permission permission = Permission.builder()
                    .resource(Resource.builder().name(resourceName).build())
                    .operations(operationList)
                    .build();
            permissionList.add(permission);
            return this;
        }

        /**
         * Hands back the builder's own list, so later permission calls on the same builder still
         * add to it.
         */
        public List<Permission> build() {
            return permissionList;
        }
    }


}
