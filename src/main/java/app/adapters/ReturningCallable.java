/*
 * Callable that always returns the object given to its constructor, after passing it to
 * Callables._lambda$returning$0; a null value comes back as null.
 */
package app.adapters;

import com.google.common.util.concurrent.Callables;

import java.util.concurrent.Callable;

public final class ReturningCallable implements Callable {

  public final Object returnValue;

  public ReturningCallable(Object returnValue) {
    this.returnValue = returnValue;
  }

  @Override
  public final Object call() throws Exception {
    Object returnValue = this.returnValue;
    Callables._lambda$returning$0(returnValue);
    return returnValue;
  }
}
