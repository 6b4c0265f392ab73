package cn.com.pc.rbac.client.model;

/**
 * 操作员
 */
public class Operator {
}
