package app.suppress;

import java.lang.reflect.Method;

import collections.ArrayUtils;
import runtime.Checks;

public abstract class ThrowableSuppressor {
	public void addSuppressed(Throwable cause, Throwable exception) {
		try {
			Checks.parameterNotNull(cause, "cause");
			Checks.parameterNotNull(exception, "exception");
			// Stays null when the running Throwable has no addSuppressed(Throwable), and then this
			// call does nothing.
			Method method = SuppressMethods.addSuppressedMethod;
			if (method != null) {
				method.invoke(cause, exception);
			}
		} catch (Throwable thrown) {
			// Null-check failures and reflection errors are all rethrown as-is, without wrapping.
			// This includes the InvocationTargetException from invoke.
			throw rethrowUnchecked(thrown);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final class SuppressMethods {
		public static final SuppressMethods INSTANCE = new SuppressMethods();
		public static final Method addSuppressedMethod;
		public static final Method getSuppressedMethod;

		static {
			Method[] methods = Throwable.class.getMethods();
			Checks.notNull(methods);
			Method addSuppressed = null;
			for (Method method : methods) {
				if (Checks.areEqual(method.getName(), "addSuppressed")) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					Checks.expressionNotNull(parameterTypes, "getParameterTypes(...)");
					// Only the overload whose single parameter is exactly Throwable matches.
					if (Checks.areEqual(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
						addSuppressed = method;
						break;
					}
				}
			}
			addSuppressedMethod = addSuppressed;
			Method getSuppressed = null;
			for (Method method : methods) {
				if (Checks.areEqual(method.getName(), "getSuppressed")) {
					getSuppressed = method;
					break;
				}
			}
			getSuppressedMethod = getSuppressed;
		}
	}
}
