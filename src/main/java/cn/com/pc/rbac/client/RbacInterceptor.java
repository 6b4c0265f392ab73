/*
 * Spring MVC interceptor that checks the caller against annotations on the controller class and
 * then on the handler method before the handler runs. The account id is read from a request
 * attribute, and loadRbacContext fetches the operator, roles and permissions once so every check
 * shares that context. Any failed check throws RbacException, which stops the request; passing all
 * checks returns true so handling proceeds.
 */
package cn.com.pc.rbac.client;

import cn.com.pc.rbac.client.annotation.NeedOperation;
import cn.com.pc.rbac.client.annotation.NeedResource;
import cn.com.pc.rbac.client.annotation.NeedRole;
import cn.com.pc.rbac.client.annotation.Rbac;
import cn.com.pc.rbac.client.model.Operator;
import cn.com.pc.rbac.client.model.Permission;
import cn.com.pc.rbac.client.model.Role;

import java.lang.reflect.Method;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

public class RbacInterceptor implements HandlerInterceptor {

    private final RbacService rbacService;

    public RbacInterceptor(RbacService rbacService) {
        this.rbacService = rbacService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        Long accountId = (Long) request.getAttribute("aaa-identity-id");
        RbacContext rbacContext = this.loadRbacContext(accountId);

        Class<?> clazz = handlerMethod.getBeanType();

        // getDeclaredAnnotation reads only annotations placed directly on this class, not
        // inherited ones.
        NeedRole needRole = clazz.getDeclaredAnnotation(NeedRole.class);
        this.checkRole(rbacContext, needRole);

        NeedResource needResource = clazz.getDeclaredAnnotation(NeedResource.class);
        this.checkResource(rbacContext, needResource);

        Rbac rbac = clazz.getDeclaredAnnotation(Rbac.class);
        this.checkRbac(rbacContext, rbac);

        Method method = handlerMethod.getMethod();
        Rbac mRbac = method.getDeclaredAnnotation(Rbac.class);
        NeedRole mNeedRole = method.getDeclaredAnnotation(NeedRole.class);
        this.checkRole(rbacContext, mNeedRole);

        NeedResource mNeedResource = method.getDeclaredAnnotation(NeedResource.class);
        // A method without its own NeedResource falls back to the class one. For example, a class
        // with NeedResource("order") and a method with NeedOperation("edit") checks
        // can("order","edit").
        mNeedResource = mNeedResource == null ? needResource : mNeedResource;

        NeedOperation mNeedOperation = method.getDeclaredAnnotation(NeedOperation.class);
        this.checkOperation(rbacContext, mNeedResource, mNeedOperation);

        // Method-level Rbac runs last, after the role and operation checks; when both class and
        // method carry Rbac, both expressions must pass.
        this.checkRbac(rbacContext, mRbac);

        return true;
    }


    /**
     * Loads everything up front so every check in one request sees the same lists; the anonymous
     * context just returns what was captured here.
     */
    protected RbacContext loadRbacContext(Long accountId) {
        Operator operator = rbacService.findOperator(accountId);
        List<Role> roles = rbacService.listRolesOf(accountId);
        List<Permission> permissions = rbacService.listPermissionsOfOperator(accountId);

        return new RbacContext() {
            @Override
            public Operator operator() {
                return operator;
            }

            @Override
            public List<Role> roles() {
                return roles;
            }

            @Override
            public List<Permission> permissions() {
                return permissions;
            }
        };
    }

    protected void checkRole(RbacContext ctx, NeedRole needRole) throws RbacException {
        if (needRole != null && !ctx.hasRole(needRole.value())) {
            throw new RbacException("权限不足");
        }
    }

    protected void checkResource(RbacContext ctx, NeedResource needResource) throws RbacException {
        if (needResource != null && !ctx.hasResource(needResource.value())) {
            throw new RbacException("权限不足");
        }
    }


    /**
     * Parses the SpEL string on each call and evaluates it with the context as root, so an
     * expression such as can('order','edit') calls the context's methods. Anything but Boolean
     * true fails, and the catch turns any exception, including the one thrown just above, into an
     * RbacException with that exception's message.
     */
    protected void checkRbac(RbacContext ctx, Rbac rbac) throws RbacException {
        if (rbac != null) {
            ExpressionParser parser = new SpelExpressionParser();
            Expression expression = parser.parseExpression(rbac.value());
            try {
                Object value = expression.getValue(ctx);
                if (!(value instanceof Boolean) || BooleanUtils.isNotTrue((Boolean) value)) {
                    throw new RbacException("权限不足");
                }
            } catch (Exception ex) {
                throw new RbacException(ex.getMessage());
            }
        }
    }

    /**
     * An operation requirement needs a resource to check against; with no resource on either the
     * method or the class, the check fails outright.
     */
    protected void checkOperation(RbacContext ctx, NeedResource needResource, NeedOperation needOperation) throws RbacException {

        if (needOperation != null) {
            if (needResource == null || !ctx.can(needResource.value(), needOperation.value())) {
                throw new RbacException("权限不足");
            }
        }
    }
}
