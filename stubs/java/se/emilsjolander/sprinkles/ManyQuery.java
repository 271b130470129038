/*
 * Stand-in for the Sprinkles database library: a query for many models, run now (get) or on a
 * loader of the caller's support LoaderManager (getAsync).
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class ManyQuery<T extends Model> {

    public interface ResultHandler<T extends Model> {
        /**
         * Gets the result on the main thread. Returning false ends the query's loader.
         */
        boolean handleResult(CursorList<T> result);
    }

    /**
     * Each getAsync call gets a loader id of its own, so several queries can run on one
     * LoaderManager. The ids start high to stay clear of any loader ids of the caller.
     */
    private static final AtomicInteger nextLoaderId = new AtomicInteger(0x5000);

    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    ManyQuery(Class<T> type, String sql, Object[] args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    public CursorList<T> get() {
        List<T> items = new ArrayList<>();
        Cursor cursor = Sprinkles.getDatabase().rawQuery(sql, Model.toArgs(args));
        try {
            while (cursor.moveToNext()) {
                items.add(Model.fromCursor(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return new CursorList<>(items);
    }

    /**
     * Runs the query off the main thread and hands the result to the handler once the caller is
     * started. While the handler returns true the loader stays, and it runs the query again each
     * time the caller starts again; the tables named by respondsToUpdatesOf are not watched.
     */
    public void getAsync(final LoaderManager loaderManager, final ResultHandler<T> handler,
                         Class<? extends Model>... respondsToUpdatesOf) {
        final int loaderId = nextLoaderId.incrementAndGet();
        loaderManager.initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<CursorList<T>>() {
            @Override
            public Loader<CursorList<T>> onCreateLoader(int id, Bundle bundle) {
                return new AsyncTaskLoader<CursorList<T>>(Sprinkles.getInstance().context) {
                    @Override
                    protected void onStartLoading() {
                        forceLoad();
                    }

                    @Override
                    public CursorList<T> loadInBackground() {
                        return get();
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<CursorList<T>> loader, CursorList<T> result) {
                if (!handler.handleResult(result)) {
                    // not from inside the loader's own delivery
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loaderManager.destroyLoader(loaderId);
                        }
                    });
                }
            }

            @Override
            public void onLoaderReset(Loader<CursorList<T>> loader) {
            }
        });
    }
}
