/*
 * Entry for a directory that holds only the name it is given.
 */
package model;

public class Directory extends Entry {
    public Directory(String name) {
        super(name);
    }
}
