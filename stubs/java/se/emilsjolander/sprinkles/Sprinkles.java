/*
 * Stand-in for the Sprinkles database library, written from the app's callers: holds the
 * migrations and opens the database "sprinkles.db" over android.database.sqlite. Its version is
 * the number of migrations; each migration runs once, in the order added.
 */
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class Sprinkles {

    private static Sprinkles instance;

    final Context context;
    private final List<Migration> migrations = new ArrayList<>();
    private SQLiteOpenHelper helper;

    private Sprinkles(Context context) {
        this.context = context;
    }

    public static Sprinkles init(Context context) {
        instance = new Sprinkles(context.getApplicationContext());
        return instance;
    }

    public void addMigration(Migration migration) {
        migrations.add(migration);
    }

    static Sprinkles getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Sprinkles.init was not called");
        }
        return instance;
    }

    /**
     * Opens the database on first use, after the application has added all its migrations.
     */
    static synchronized SQLiteDatabase getDatabase() {
        final Sprinkles sprinkles = getInstance();
        if (sprinkles.helper == null) {
            sprinkles.helper = new SQLiteOpenHelper(sprinkles.context, "sprinkles.db", null, sprinkles.migrations.size()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    sprinkles.migrate(db, 0);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    sprinkles.migrate(db, oldVersion);
                }
            };
        }
        return sprinkles.helper.getWritableDatabase();
    }

    private void migrate(SQLiteDatabase db, int from) {
        for (int i = from; i < migrations.size(); i++) {
            migrations.get(i).execute(db);
        }
    }
}
