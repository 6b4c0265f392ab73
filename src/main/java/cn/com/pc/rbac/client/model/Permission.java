/*
 * Lombok data holder pairing one resource with the operations allowed on it.
 */
package cn.com.pc.rbac.client.model;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Permission {

    /** 资源 */
    private Resource resource;
    /** 操作列表 */
    private List<Operation> operations;
}
