package tunein.testing;

/**
 * Drops a process-wide instance that an earlier test of the same class made for its own
 * application (Robolectric makes a new application, with new files and settings, for every test).
 */
public final class Singletons {
    public static void drop(Class<?> owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
