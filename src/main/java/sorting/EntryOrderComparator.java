/*
 * Orders model entries by kind rank, highest first, then by name. The constructor is private, so
 * the shared INSTANCE is the only comparator.
 */
package sorting;

import model.Constructor;
import model.Directory;
import model.Entry;
import model.Field;
import model.Method;
import model.Variable;

import java.util.Comparator;

public class EntryOrderComparator implements Comparator<Entry> {
    public static final EntryOrderComparator INSTANCE = new EntryOrderComparator();

    private EntryOrderComparator() {}

    @Override
    public int compare(Entry e1, Entry e2) {
        Integer result = compareByKindThenName(e1, e2);
        return result != null ? result : 0;
    }

    private static Integer compareByKindThenName(Entry e1, Entry e2) {
        int k1 = kindRank(e1);
        int k2 = kindRank(e2);

        // Higher rank first
        int kindCmp = k2 - k1;
        if (kindCmp != 0) return kindCmp;

        // Both are synthetic (same rank), do NOT compare names,
        // leaving their positions unchanged (relative order)
        if (EntryUtil.isSynthetic(e1) && EntryUtil.isSynthetic(e2)) {
            // Returning 0 keeps synthetic entries in their incoming order under a stable sort such
            // as List.sort.
            return 0;
        }

        //names
        int nameCmp = e1.getName().compareTo(e2.getName());
        if (nameCmp != 0) return nameCmp;

        // null means the kind and the name are both equal, and compare maps it to 0.
        return null;
    }

    private static int kindRank(Entry e) {
        if (EntryUtil.isSynthetic(e))return 8;
        if (e instanceof Directory) return 7;
        // Methods and fields without an owner rank above owned ones of the same kind.
        if (e instanceof Method method) { if (method.getOwner() == null) return 6; else return 5; }
        if (e instanceof Field field) { if (field.getOwner() == null) return 4; else return 3; }
        if (e instanceof Constructor) return 2;
        if (e instanceof Variable) return 1;
        return 0;
    }
}
