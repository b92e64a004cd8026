/*
 * Producer that, when run, passes its stored SQLiteDatabase to
 * SQLiteEventStore._lambda$ensureBeginTransaction$24 and yields null, so callers get no value from
 * produce.
 */
package app.adapters;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class BeginTransactionProducer implements SQLiteEventStore.Producer {

  public final SQLiteDatabase database;

  public BeginTransactionProducer(SQLiteDatabase database) {
    this.database = database;
  }

  @Override
  public final Object produce() {
    SQLiteEventStore._lambda$ensureBeginTransaction$24(database);
    return null;
  }
}
