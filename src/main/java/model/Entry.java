/*
 * Base class that gives every entry a name, set once at construction and never changed.
 */
package model;

/**
 * A named entry of a class tree, ordered by sorting.EntryOrderComparator.
 */
public abstract class Entry {
    private final String name;

    protected Entry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
