package cn.com.pc.rbac.example;

import cn.com.pc.rbac.client.Permissions;
import cn.com.pc.rbac.client.RbacException;
import cn.com.pc.rbac.client.RbacInterceptor;
import cn.com.pc.rbac.client.RbacService;
import cn.com.pc.rbac.client.Roles;
import cn.com.pc.rbac.client.annotation.NeedOperation;
import cn.com.pc.rbac.client.annotation.NeedResource;
import cn.com.pc.rbac.client.annotation.NeedRole;
import cn.com.pc.rbac.client.annotation.Rbac;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Role;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 示例应用：账号1为admin，可查看、编辑订单并查看报表；账号2为clerk，只能查看订单
 */
@SpringBootApplication
public class ExampleApplication implements WebMvcConfigurer {

    /**
     * Keyed by account id; filled once in the static block below and only read afterwards.
     */
    private static final Map<Long, List<Role>> ROLES = new HashMap<>();
    private static final Map<Long, List<Permission>> PERMISSIONS = new HashMap<>();

    static {
        ROLES.put(1L, Roles.build("admin"));
        // Account 1 gets view and edit on order plus view on report, the rights that /orders/edit,
        // /orders/report and /orders/audit ask for.
        PERMISSIONS.put(1L, Permissions.builder().permission("order", "view", "edit").permission("report", "view").build());
        ROLES.put(2L, Roles.build("clerk"));
        // Account 2 holds only view on order, so of the routes below only /orders should pass for
        // it.
        PERMISSIONS.put(2L, Permissions.builder().permission("order", "view").build());
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 内存中的RBAC服务，未知账号没有角色和权限
     */
    @Bean
    public RbacService rbacService() {
        return new RbacService() {
            @Override
            public List<Role> listRolesOf(Long accountId) {
                // Unknown ids fall back to an empty list, and so does a null id, since no null key
                // is ever stored.
                return ROLES.getOrDefault(accountId, Collections.emptyList());
            }

            @Override
            public List<Permission> listPermissionsOfOperator(Long accountId) {
                return PERMISSIONS.getOrDefault(accountId, Collections.emptyList());
            }
        };
    }

    /**
     * 代替认证层：把请求头 X-Account-Id 放入请求属性 aaa-identity-id
     */
    @Bean
    public Filter identityFilter() {
        return (request, response, chain) -> {
            // The cast assumes an HTTP request, and a non-numeric header makes Long.valueOf throw
            // NumberFormatException before the chain runs.
            String header = ((javax.servlet.http.HttpServletRequest) request).getHeader("X-Account-Id");
            if (header != null) {
                request.setAttribute("aaa-identity-id", Long.valueOf(header));
            }
            // The chain runs whether or not the header was present, so the filter itself never
            // rejects a request.
            chain.doFilter(request, response);
        };
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new RbacInterceptor(rbacService())).addPathPatterns("/orders/**");
    }

    @RestController
    @NeedResource("order")
    public static class OrderController {

        @GetMapping("/orders")
        @NeedOperation("view")
        public String view() {
            return "订单列表";
        }

        @GetMapping("/orders/edit")
        @NeedOperation("edit")
        public String edit() {
            return "订单已修改";
        }

        @GetMapping("/orders/report")
        @NeedResource("report")
        @NeedOperation("view")
        public String report() {
            return "订单报表";
        }

        @GetMapping("/orders/admin")
        @NeedRole("admin")
        public String admin() {
            return "订单管理";
        }

        /**
         * Needs both the admin role and edit on order, which only account 1 holds here.
         */
        @GetMapping("/orders/audit")
        @Rbac("hasRole('admin') and can('order','edit')")
        public String audit() {
            return "订单审计";
        }

        /**
         * 拒绝时回答403和异常信息
         */
        @ExceptionHandler(RbacException.class)
        public ResponseEntity<String> denied(RbacException ex) {
            // Because it lives in this controller, it covers denials on this controller's routes,
            // and the exception message becomes the 403 body.
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(ex.getMessage());
        }
    }
}
