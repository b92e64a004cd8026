/*
 * Function that casts its argument to SQLiteDatabase, hands it to
 * SQLiteEventStore._lambda$clearDb$13 and returns null.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class ClearDbFunction implements SQLiteEventStore.Function {

  // Singleton
  public static final ClearDbFunction instance = new ClearDbFunction();

  @Override
  public final Object apply(Object object) {
    // An argument that is not a SQLiteDatabase fails here with ClassCastException.
    SQLiteEventStore._lambda$clearDb$13((SQLiteDatabase) object);
    return null;
  }
}
