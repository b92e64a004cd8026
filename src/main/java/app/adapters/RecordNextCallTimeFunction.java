/*
 * Function that, given a SQLiteDatabase, passes the stored next call time, the TransportContext
 * and that database to SQLiteEventStore._lambda$recordNextCallTime$7, and returns null.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class RecordNextCallTimeFunction implements SQLiteEventStore.Function {

  public final long nextCallTime;
  public final TransportContext transportContext;

  public RecordNextCallTimeFunction(long nextCallTime, TransportContext transportContext) {
    this.nextCallTime = nextCallTime;
    this.transportContext = transportContext;
  }

  @Override
  public final Object apply(Object object) {
    // An argument that is not a SQLiteDatabase throws ClassCastException before the call is made.
    SQLiteEventStore._lambda$recordNextCallTime$7(nextCallTime, transportContext,
        (SQLiteDatabase) object);
    return null;
  }
}
