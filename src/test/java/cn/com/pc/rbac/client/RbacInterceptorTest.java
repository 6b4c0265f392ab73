/*
 * Runs RbacInterceptor inside a standalone MockMvc over three nested controllers whose class- and
 * method-level annotations set each route's rule. A stub service maps account 1 to admin, account
 * 2 to clerk and any other id to nothing, and it records every id it is asked about. Helpers put
 * the account id into the aaa-identity-id request attribute and take the cause of the exception
 * MockMvc throws. Each check therefore expects either a 200 or an RbacException reading 权限不足.
 * Tests cover the role, resource, operation and expression gates, the lookups made per request,
 * and the Roles, Permissions and RbacContext helpers called directly.
 */
package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.annotation.NeedOperation;
import cn.com.pc.rbac.client.annotation.NeedResource;
import cn.com.pc.rbac.client.annotation.NeedRole;
import cn.com.pc.rbac.client.annotation.Rbac;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.expression.ParseException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 拦截器在 Spring MVC 中的校验
 */
class RbacInterceptorTest {

    /** 测试用RBAC服务：账号1为admin，账号2为clerk，其他账号无角色无权限 */
    static class TestRbacService implements RbacService {
        /**
         * Records every id passed to either lookup, in call order, so tests can count the lookups
         * each request makes.
         */
        final List<Long> asked = new ArrayList<>();

        @Override
        public List<Role> listRolesOf(Long accountId) {
            asked.add(accountId);
            // Any other id, null included, gets an empty role list.
            return Long.valueOf(1).equals(accountId) ? Roles.build("admin")
                    : Long.valueOf(2).equals(accountId) ? Roles.build("clerk") : Roles.build();
        }

        @Override
        public List<Permission> listPermissionsOfOperator(Long accountId) {
            asked.add(accountId);
            // Account 2's report entry carries no operations: it names the resource but grants
            // nothing on it.
            return Long.valueOf(1).equals(accountId) ? Permissions.builder().permission("order", "view").permission("order", "edit").build()
                    : Long.valueOf(2).equals(accountId) ? Permissions.builder().permission("order", "view").permission("report").build()
                    : Permissions.builder().build();
        }
    }

    @RestController
    @NeedRole("admin")
    static class AdminController {
        @GetMapping("/admin")
        String admin() {
            return "ok";
        }
    }

    @RestController
    @NeedResource("order")
    static class OrderController {
        @GetMapping("/order")
        String list() {
            return "ok";
        }

        @GetMapping("/order/edit")
        @NeedOperation("edit")
        String edit() {
            return "ok";
        }
    }

    /**
     * The class expression applies alongside each method's own annotations and requires at least
     * one role, so account 3 fails every route here.
     */
    @RestController
    @Rbac("!roles().isEmpty()")
    static class OpenController {
        @GetMapping("/clerk")
        @NeedRole("clerk")
        String clerk() {
            return "ok";
        }

        /**
         * Expected to open for account 2 even though its permissions name no secret resource, and
         * to stay closed for account 3, whose roles are empty.
         */
        @GetMapping("/secret")
        @NeedResource("secret")
        String secret() {
            return "ok";
        }

        @GetMapping("/order/view")
        @NeedResource("order")
        @NeedOperation("view")
        String view() {
            return "ok";
        }

        /**
         * An operation with no resource on either the method or the class is expected to deny even
         * account 1.
         */
        @GetMapping("/no-resource")
        @NeedOperation("view")
        String noResource() {
            return "ok";
        }

        @GetMapping("/expr")
        @Rbac("hasRole('admin') and can('order','edit')")
        String expr() {
            return "ok";
        }

        /**
         * Evaluates to a number rather than a boolean, and the test expects a denial.
         */
        @GetMapping("/number")
        @Rbac("1")
        String number() {
            return "ok";
        }

        /**
         * Calls an unknown function; the resulting denial message must contain the expression
         * text.
         */
        @GetMapping("/unknown")
        @Rbac("nope()")
        String unknown() {
            return "ok";
        }

        /**
         * The expression cannot be parsed, so the ParseException itself reaches the caller rather
         * than an RbacException.
         */
        @GetMapping("/bad")
        @Rbac("hasRole(")
        String bad() {
            return "ok";
        }
    }

    /**
     * Shared with the MockMvc below, so asked builds up across requests; JUnit's default
     * per-method instances give each test a fresh list.
     */
    private final TestRbacService service = new TestRbacService();

    private final MockMvc mvc = MockMvcBuilders
            .standaloneSetup(new AdminController(), new OrderController(), new OpenController())
            .addInterceptors(new RbacInterceptor(service))
            .build();

    private static MockHttpServletRequestBuilder as(String url, long accountId) {
        // Sets the identity attribute directly, since no filter is registered in this setup.
        return get(url).requestAttr("aaa-identity-id", accountId);
    }

    private void allowed(String url, long accountId) throws Exception {
        mvc.perform(as(url, accountId)).andExpect(status().isOk());
    }

    /** MockMvc 把拦截器抛出的异常包一层，返回其原因 */
    private Throwable denial(MockHttpServletRequestBuilder request) {
        return assertThrows(Exception.class, () -> mvc.perform(request)).getCause();
    }

    private void denied(String url, long accountId) {
        Throwable cause = denial(as(url, accountId));
        assertInstanceOf(RbacException.class, cause);
        // Plain denials carry this fixed message.
        assertEquals("权限不足", cause.getMessage());
    }

    @Test
    void roleGate() throws Exception {
        allowed("/admin", 1);
        denied("/admin", 2);
        allowed("/clerk", 2);
        denied("/clerk", 1);
    }

    @Test
    void resourceGate() throws Exception {
        allowed("/order", 2);
        // Account 3 has no permissions at all.
        denied("/order", 3);
        allowed("/secret", 2);
    }

    @Test
    void operationGate() throws Exception {
        allowed("/order/edit", 1);
        denied("/order/edit", 2);
        allowed("/order/view", 2);
        denied("/no-resource", 1);
    }

    @Test
    void expressionGate() throws Exception {
        allowed("/expr", 1);
        denied("/expr", 2);
        denied("/secret", 3);
        denied("/number", 1);
        Throwable unknown = denial(as("/unknown", 1));
        assertInstanceOf(RbacException.class, unknown);
        assertTrue(unknown.getMessage().contains("nope()"), unknown.getMessage());
        assertInstanceOf(ParseException.class, denial(as("/bad", 1)));
    }

    @Test
    void contextLoading() {
        denied("/clerk", 7);
        // One request makes exactly one role lookup and one permission lookup.
        assertEquals(Arrays.asList(7L, 7L), service.asked);
        // With no attribute the service is still called, with null for both lookups, and the
        // request still fails.
        assertThrows(Exception.class, () -> mvc.perform(get("/clerk")));
        assertEquals(Arrays.asList(7L, 7L, null, null), service.asked);
    }

    @Test
    void listsAndContextRules() {
        assertEquals(Arrays.asList("a", "b", "a"),
                Roles.build("a", "b", "a").stream().map(Role::getName).collect(Collectors.toList()));
        assertTrue(Roles.build().isEmpty());

        Permissions.PermissionsBuilder builder = Permissions.builder().permission("order", "view");
        List<Permission> built = builder.build();
        // This is added after build(), yet the next assertion sees two entries, so build() returns
        // a list that the builder keeps appending to.
        builder.permission("report");
        assertEquals(2, built.size());
        assertTrue(built.get(1).getOperations().isEmpty());

        RbacInterceptor interceptor = new RbacInterceptor(service);
        RbacContext admin = interceptor.loadRbacContext(1L);
        // hasRole passes when any listed name matches, and an empty array never matches.
        assertTrue(admin.hasRole(new String[]{"clerk", "admin"}));
        assertFalse(admin.hasRole(new String[0]));
        assertTrue(admin.can("order", "view"));
        // Account 1's two separate order entries both count toward can.
        assertTrue(admin.can("order", "edit"));
        RbacContext clerk = interceptor.loadRbacContext(2L);
        assertTrue(clerk.hasResource("report"));
        // Naming a resource is enough for hasResource but not for can, which also needs the
        // operation.
        assertFalse(clerk.can("report", "view"));
    }
}
