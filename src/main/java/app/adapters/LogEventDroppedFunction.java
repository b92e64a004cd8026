/*
 * Carries a backend name, drop reason and count into a SQLiteEventStore.Function, so the store can
 * apply them to an SQLiteDatabase through its static helper.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

/**
 * Database step used by {@link SQLiteEventStore} when recording dropped log events.
 */
public final class LogEventDroppedFunction implements SQLiteEventStore.Function {

    public final String backendName;
    public final LogEventDropped.Reason reason;
    public final long count;

    public LogEventDroppedFunction(String backendName, LogEventDropped.Reason reason, long count) {
        this.backendName = backendName;
        this.reason = reason;
        this.count = count;
    }

    /**
     * Casts the argument to SQLiteDatabase, so apply must receive one; the result is always null.
     */
    @Override
    public final Object apply(Object db) {
        SQLiteEventStore._lambda$recordLogEventDropped$18(
            backendName, reason, count, (SQLiteDatabase) db);
        return null;
    }

}
