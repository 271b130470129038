/*
 * Stand-in for the Sprinkles database library: a query for one model, the first result row.
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

public final class OneQuery<T extends Model> {

    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    OneQuery(Class<T> type, String sql, Object[] args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    /**
     * Returns the first row as a model, or null when there is no row.
     */
    public T get() {
        Cursor cursor = Sprinkles.getDatabase().rawQuery(sql, Model.toArgs(args));
        try {
            return cursor.moveToFirst() ? Model.fromCursor(cursor, type) : null;
        } finally {
            cursor.close();
        }
    }
}
