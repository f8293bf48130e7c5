/*
 * Describes one public method by name, parameter types and an optional return type, and looks it
 * up afresh on each target's runtime class with Class.getMethod. supports reports whether the
 * lookup succeeds. invokeIfAvailable returns null when the method is absent, while invokeOrFail
 * throws AssertionError. invokeSafely and invokeChecked wrap those two, rethrowing a
 * RuntimeException thrown by the method itself and wrapping any other throwable in an
 * AssertionError. No lookup is cached, so each call repeats the reflective search.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Calls a public method, looked up by name, via reflection. */
class ReflectiveInvoker<T> {
    /**
     * A null name makes every lookup fail, so the method counts as unsupported.
     */
    private final String methodName;
    private final Class<?>[] parameterTypes;
    /**
     * Null skips the return type check; otherwise the found method's return type must be
     * assignable to it, e.g. Number accepts Integer but not String.
     */
    private final Class<?> returnType;

    ReflectiveInvoker(Class<?> returnType, String methodName,
                      Class<?>... parameterTypes) {
        this.returnType = returnType;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    /**
     * Checks whether the method is supported for the given object.
     */
    public boolean supports(T target) {
        // Uses the same lookup as the invoke methods, so true means invokeOrFail will find the
        // method for this class; target must not be null.
        return findPublicMethod(target.getClass()) != null;
    }

    public Object invokeIfAvailable(T target, Object... arguments)
            throws InvocationTargetException {
        Method method = findPublicMethod(target.getClass());
        if (method == null) {
            // A void method, or one that returns null, gives the same null result, so callers
            // cannot tell those cases apart from absence.
            return null;
        }
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            // should not happen since we check for public methods
            return null;
        }
    }

    public Object invokeSafely(T target, Object... arguments) {
        try {
            return invokeIfAvailable(target, arguments);
        } catch (InvocationTargetException e) {
            // Checked exceptions and Errors thrown by the method end up as the cause of an
            // AssertionError.
            Throwable targetException = e.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException) targetException;
            }
            // well the method is actually checked - just in case...
            AssertionError error = new AssertionError("Unexpected exception");
            error.initCause(targetException);
            throw error;
        }
    }

    /**
     * Differs from invokeSafely only in that a missing method raises AssertionError instead of
     * returning null.
     */
    public Object invokeChecked(T target, Object... arguments) {
        try {
            return invokeOrFail(target, arguments);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException) targetException;
            }
            // well the method is actually checked - just in case...
            AssertionError error = new AssertionError("Unexpected exception");
            error.initCause(targetException);
            throw error;
        }
    }

    public Object invokeOrFail(T target, Object... arguments)
            throws InvocationTargetException {
        Method method = findPublicMethod(target.getClass());
        if (method == null) {
            throw new AssertionError("Method " + methodName + " not supported"
                    + " for object " + target);
        }
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            // should not happen since we check for public methods
            AssertionError error =
                    new AssertionError("Unexpectedly could not call: "
                            + method);
            error.initCause(e);
            throw error;
        }
    }

    private Method findPublicMethod(Class<?> targetClass) {
        Method method = null;
        if (methodName != null) {
            method = lookupPublicMethod(targetClass, methodName,
                    parameterTypes);
            // A match on name and parameter types with an incompatible return type is treated as
            // not found.
            if (method != null && returnType != null) {
                if (!returnType.isAssignableFrom(method.getReturnType())) {
                    return null;
                }
            }
        }
        return method;
    }

    private static Method lookupPublicMethod(Class<?> targetClass,
                                             String methodName, Class<?>[] parameterTypes) {
        try {
            // getMethod finds public methods declared on the class or inherited, matching the
            // parameter types exactly.
            Method method = targetClass.getMethod(methodName, parameterTypes);
            int modifiers = method.getModifiers();
            if ((modifiers & Modifier.PUBLIC) != 0) {
                return method;
            }
        } catch (NoSuchMethodException e) {
            // fall through
        }
        return null;
    }
}
