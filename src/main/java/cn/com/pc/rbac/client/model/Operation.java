package cn.com.pc.rbac.client.model;

import lombok.Builder;
import lombok.Data;

/**
 * 操作
 */
@Data
@Builder
public class Operation {

    /** 操作名称 */
    private String name;
}
