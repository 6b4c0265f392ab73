/*
 * Turns role names into a new list of Role objects, one per name and in the given order.
 */
package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.model.Role;

import java.util.ArrayList;
import java.util.List;

public class Roles {

    public static List<Role> build(String... roleNames) {
        List<Role> roleList = new ArrayList<>();
        for (String roleName : roleNames) {
            roleList.add(Role.builder().name(roleName).build());
        }
        return roleList;
    }
}
