/*
 * Entry for a field that also keeps a fixed reference to the entry that owns it.
 */
package model;

/**
 * The owner is the entry that declares it, or null for a free one.
 */
public class Field extends Entry {
    private final Entry owner;

    public Field(String name, Entry owner) {
        super(name);
        this.owner = owner;
    }

    public Entry getOwner() {
        return owner;
    }
}
