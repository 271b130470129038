/*
 * Stand-in for the Sprinkles database library: one schema step, a list of raw SQL statements
 * run in order.
 */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Migration {

    private final List<String> statements = new ArrayList<>();

    public void addRawStatement(String statement) {
        statements.add(statement);
    }

    void execute(SQLiteDatabase db) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
