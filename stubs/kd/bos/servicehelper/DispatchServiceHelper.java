/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hrcs.service.HRCSActivityService;

/** Calls a business service of another app: here, the replacement registered under its name. */
public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register("IHRCSActivityService", new HRCSActivityService());
    }

    /** A service of another app, as that app deploys it under its name. */
    public static void register(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new IllegalStateException("no service " + serviceName + " of " + cloudId + "." + appId);
        }
        Method method = Arrays.stream(service.getClass().getMethods())
                .filter(one -> one.getName().equals(methodName) && one.getParameterCount() == params.length)
                .findFirst().orElseThrow(() -> new IllegalStateException("no method " + serviceName + "." + methodName));
        try {
            return method.invoke(service, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(serviceName + "." + methodName + " failed", e);
        }
    }
}
