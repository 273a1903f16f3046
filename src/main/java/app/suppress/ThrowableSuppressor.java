/*
 * Attaches one throwable to another as suppressed, calling Throwable.addSuppressed through
 * reflection. It does nothing when that method is not found. The lookup runs once, when
 * SuppressMethods is first loaded. Any failure is rethrown unchecked, including the null checks
 * and an InvocationTargetException from Method.invoke.
 */
package app.suppress;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableSuppressor {
	public void addSuppressed(Throwable cause, Throwable exception) {
		try {
			Intrinsics.checkNotNullParameter(cause, "cause");
			Intrinsics.checkNotNullParameter(exception, "exception");
			Method method = SuppressMethods.addSuppressedMethod;
			if (method != null) {
				method.invoke(cause, exception);
			}
		} catch (Throwable thrown) {
			// rethrowUnchecked always throws on its own. The throw keyword here only tells the
			// compiler that this path ends.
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
			Intrinsics.checkNotNull(methods);
			Method addSuppressed = null;
			for (Method method : methods) {
				// Takes the first public addSuppressed whose only parameter is exactly Throwable.
				// If none matches, addSuppressedMethod stays null and addSuppressed becomes a
				// no-op.
				if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
					Class<?>[] parameterTypes = method.getParameterTypes();
					Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
					if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
						addSuppressed = method;
						break;
					}
				}
			}
			addSuppressedMethod = addSuppressed;
			Method getSuppressed = null;
			for (Method method : methods) {
				if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
					getSuppressed = method;
					break;
				}
			}
			getSuppressedMethod = getSuppressed;
		}
	}
}
