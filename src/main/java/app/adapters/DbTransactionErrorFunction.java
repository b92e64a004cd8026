/*
 * Function that casts its argument to Throwable and passes it to
 * SQLiteEventStore._lambda$ensureBeginTransaction$25; apply never returns a value.
 */
package app.adapters;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class DbTransactionErrorFunction implements SQLiteEventStore.Function {

  // Singleton
  public static final DbTransactionErrorFunction instance = new DbTransactionErrorFunction();

  @Override
  public final Object apply(Object object) {
    // An argument that is not a Throwable fails at the cast.
    SQLiteEventStore._lambda$ensureBeginTransaction$25((Throwable) object);
    throw null;
  }
}
