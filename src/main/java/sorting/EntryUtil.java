/*
 * Flags an entry as synthetic when a '$' appears anywhere in its name; the class has only static
 * members and cannot be instantiated.
 */
package sorting;

import model.Entry;

public final class EntryUtil {
    private EntryUtil() {}

    /**
     * Compiler-made entries carry a '$' in their name, such as access$000 or lambda$run$0.
     */
    public static boolean isSynthetic(Entry entry) {
        return entry.getName().contains("$");
    }
}
