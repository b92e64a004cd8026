/*
 * Adapts the store's method a, which takes a Cursor, into SQLiteEventStore.Function by casting the
 * argument to Cursor and always returning null.
 */
package app.adapters;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

/**
 * @see SQLiteEventStore#a(Cursor)
 */
public final class CursorFunction implements SQLiteEventStore.Function {

    public final SQLiteEventStore store;

    public CursorFunction(SQLiteEventStore store) {this.store = store;}

    @Override
    public final Object apply(Object cursor) {
        store.a((Cursor) cursor);
        return null;
    }

}
