// Stand-in for the IDE host: gives a data grid's rows for a request.
package com.intellij.database.datagrid;

public interface DataProducer {
  void processRequest(GridDataRequest request);
}
