// Stand-in for the IDE host: a data grid's request for rows, settled by its promise.
package com.intellij.database.datagrid;

import org.jetbrains.concurrency.AsyncPromise;

public interface GridDataRequest {
  AsyncPromise<Void> getPromise();

  /** What the rows are loaded for (handed back to the consumer with them). */
  interface Context {
  }
}
