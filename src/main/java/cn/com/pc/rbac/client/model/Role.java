package cn.com.pc.rbac.client.model;

import lombok.Builder;
import lombok.Data;

/**
 * 角色
 */
@Data
@Builder
public class Role {

    /** 角色名称 */
    private String name;
}
