// Stand-in for the IDE host: a result that comes later; handlers run when it is set (at once if it already is).
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class AsyncResult<T> {
  public interface Handler<T> {
    void run(T t);
  }

  private final List<Handler<T>> myDoneHandlers = new ArrayList<>();
  private boolean myDone;
  private boolean myRejected;
  private T myResult;

  public AsyncResult<T> doWhenDone(Handler<T> handler) {
    if (myDone) handler.run(myResult);
    else myDoneHandlers.add(handler);
    return this;
  }

  public AsyncResult<T> setDone(T result) {
    myResult = result;
    myDone = true;
    for (Handler<T> handler : myDoneHandlers) handler.run(result);
    myDoneHandlers.clear();
    return this;
  }

  public AsyncResult<T> setDone() {
    return setDone(null);
  }

  public AsyncResult<T> setRejected() {
    myRejected = true;
    return this;
  }

  public boolean isDone() {
    return myDone;
  }

  public boolean isRejected() {
    return myRejected;
  }

  public T getResult() {
    return myResult;
  }

  public AsyncResult<T> doWhenDone(Runnable runnable) {
    return doWhenDone((Handler<T>)t -> runnable.run());
  }
}
