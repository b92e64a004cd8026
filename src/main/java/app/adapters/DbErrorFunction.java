/*
 * Function that casts its argument to Throwable and passes it to SQLiteEventStore._lambda$getDb$0;
 * apply never returns a value.
 */
package app.adapters;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class DbErrorFunction implements SQLiteEventStore.Function {

  // Singleton
  public static final DbErrorFunction instance = new DbErrorFunction();

  @Override
  public final Object apply(Object object) {
    SQLiteEventStore._lambda$getDb$0((Throwable) object);
    throw null;
  }
}
