package cn.com.pc.rbac.client.model;

import lombok.Builder;
import lombok.Data;

/**
 * 资源
 */
@Data
@Builder
public class Resource {

    /** 资源名称 */
    private String name;
}
