/*
 * Entry for a variable that holds only the name it is given.
 */
package model;

public class Variable extends Entry {
    public Variable(String name) {
        super(name);
    }
}
