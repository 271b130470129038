/*
 * Stand-in for the Sprinkles database library: the models of a query result, read in full when
 * the query runs.
 */
package se.emilsjolander.sprinkles;

import java.util.List;

public final class CursorList<T extends Model> {

    private final List<T> items;

    CursorList(List<T> items) {
        this.items = items;
    }

    public List<T> asList() {
        return items;
    }
}
