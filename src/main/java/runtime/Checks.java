package runtime;

/**
 * Null and equality checks.
 */
public final class Checks {

	private Checks() {
	}

	public static void parameterNotNull(Object value, String name) {
		if (value == null) {
			throw new NullPointerException("Parameter specified as non-null is null: " + name);
		}
	}

	public static void notNull(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
	}

	public static void expressionNotNull(Object value, String expression) {
		if (value == null) {
			throw new NullPointerException(expression + " must not be null");
		}
	}

	public static boolean areEqual(Object first, Object second) {
		return first == null ? second == null : first.equals(second);
	}
}
