/*
 * Stand-in for the ERP platform's micro-service dispatch: invokeBizService calls the named method on
 * kd.<cloud>.<app>.mservice.<service name less its leading I>Impl, or on an object registered for
 * the service name (an engine outside this module).
 */
package kd.bos.servicehelper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
    private static final Map<String, Object> REGISTERED = new ConcurrentHashMap<>();

    /**
     * Uses impl for the service name from now on; a null impl drops the registration.
     */
    public static void register(String serviceName, Object impl) {
        if (impl == null) {
            REGISTERED.remove(serviceName);
        } else {
            REGISTERED.put(serviceName, impl);
        }
    }

    /**
     * Calls the public method of that name whose parameters accept the arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        try {
            Object service = REGISTERED.get(serviceName);
            if (service == null) {
                service = Class.forName("kd." + cloudId + "." + appId + ".mservice."
                        + serviceName.replaceFirst("^I", "") + "Impl").getDeclaredConstructor().newInstance();
            }
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(service, args);
                }
            }
            throw new IllegalArgumentException("No method " + methodName + " on " + service.getClass().getName() + " fits the arguments");
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
