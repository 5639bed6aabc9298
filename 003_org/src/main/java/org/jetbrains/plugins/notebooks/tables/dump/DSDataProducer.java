/*
 * Streams a table viewer's rows into a grid request that must also be a DataConsumer: rows arrive
 * in chunks, columns are built once from the first chunk, and a null chunk ends the request and
 * resolves its promise.
 */
package org.jetbrains.plugins.notebooks.tables.dump;

import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.DataProducer;
import com.intellij.database.datagrid.EmptyContext;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.datagrid.GridRow;

import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.notebooks.tables.DSDataHookUpKt;
import org.jetbrains.plugins.notebooks.tables.DSTableData;
import org.jetbrains.plugins.notebooks.tables.api.DSTableViewer;

public class DSDataProducer implements DataProducer {
  @NotNull
  private final DSTableViewer myViewer;

  public DSDataProducer(@NotNull DSTableViewer viewer) {
    myViewer = viewer;
  }

  @Override
  public void processRequest(@NotNull GridDataRequest request) {
    DataConsumer consumer = request instanceof DataConsumer ? ((DataConsumer)request) : null;
    if (consumer == null) {
      // The request fails through its promise rather than by throwing.
      request.getPromise().setError("GridDataRequest must implement DataConsumer. request: " + request);
      return;
    }

    GridDataRequest.Context context = new EmptyContext();
    // One-element arrays let the lambda update these values; rowsLoaded is each chunk's starting
    // offset, so after a 100-row chunk the next rows start at 100.
    int[] rowsLoaded = {0};
    boolean[] columnsSet = {false};
    myViewer.loadInChunks(null, 0, myViewer.getNRows(), (data, end) -> {
      if (data != null) {
        List<GridRow> rows = DSDataHookUpKt.createRows(data, rowsLoaded[0]);
        // Only the first chunk's rows shape the columns.
        if (!columnsSet[0]) {
          columnsSet[0] = true;
          consumer.setColumns(context, 0, DSDataHookUpKt.createColumns(myViewer, rows).toArray(new GridColumn[0]), 0);
        }
        consumer.addRows(context, rows);
        rowsLoaded[0] += rows.size();
      }
      else {
        // no more chunks: finish the request
        consumer.afterLastRowAdded(context, rowsLoaded[0]);
        request.getPromise().setResult(null);
      }
      // The callback is a Kotlin function, so it returns Unit.
      return Unit.INSTANCE;
    });
  }
}
