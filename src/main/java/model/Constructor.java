/*
 * Entry for a constructor that holds only the name it is given.
 */
package model;

public class Constructor extends Entry {
    public Constructor(String name) {
        super(name);
    }
}
