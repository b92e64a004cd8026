/*
 * Function bound to one SQLiteEventStore: it casts its argument to Cursor, calls eventStore.p with
 * it and always returns null.
 */
package app.adapters;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class EventStoreCursorFunction implements SQLiteEventStore.Function {

  public final SQLiteEventStore eventStore;

  public EventStoreCursorFunction(SQLiteEventStore eventStore) {
    this.eventStore = eventStore;
  }

  @Override
  public final Object apply(Object object) {
    eventStore.p((Cursor) object);
    return null;
  }
}
