// Stand-in for the IDE host: the Database plug-in's result panel: a data grid, a Swing table of its hook-up's model.
package com.intellij.database.run.ui;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridListModelBase;
import com.intellij.database.datagrid.GridModel;
import com.intellij.database.datagrid.GridPanel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class TableResultPanel extends UserDataHolderBase implements DataGrid {
  private final Project myProject;
  private final GridDataHookUp<GridRow, GridColumn> myHookUp;
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final JTable myTable = new JTable(new AbstractTableModel() {
    @Override
    public int getRowCount() { return model() == null ? 0 : model().getRows().size(); }

    @Override
    public int getColumnCount() { return model() == null ? 0 : model().getColumnCount(); }

    @Override
    public String getColumnName(int column) {
      GridColumn c = model() == null ? null : model().getColumn(ModelIndex.forColumn(column));
      return c == null ? "" : c.getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) { return model().getRows().get(rowIndex).getValue(columnIndex); }
  });
  /**
   * Each setter here ignores its value, so these appearance settings (striping, for one) leave the
   * table unchanged, unlike the IDE's result panel, which applies them to its view.
   */
  private final DataGridAppearance myAppearance = new DataGridAppearance() {
    @Override public void setTransparentColumnHeaderBackground(boolean value) { }
    @Override public void setTransparentRowHeaderBackground(boolean value) { }
    @Override public void setAnonymousColumnName(String name) { }
    @Override public void setResultViewAllowMultilineColumnLabels(boolean value) { }
    @Override public void setResultViewStriped(boolean value) { }
    @Override public void addSpaceForHorizontalScrollbar(boolean value) { }
    @Override public void setResultViewAdditionalRowsCount(int count) { }
    @Override public void setResultViewVisibleRowCount(int count) { }
  };
  private Function<DataGrid, Object> myObjectFormatterProvider;

  public TableResultPanel(Project project, GridDataHookUp<GridRow, GridColumn> hookUp, ActionGroup popupActions,
                          BiConsumer<DataGrid, DataGridAppearance> bind) {
    myProject = project;
    myHookUp = hookUp;
    myComponent.add(new JScrollPane(myTable), BorderLayout.CENTER);
    if (bind != null) bind.accept(this, myAppearance);
  }

  private GridListModelBase<GridRow, GridColumn> model() {
    // the table is made before the constructor sets the hook-up
    return myHookUp != null && myHookUp.getDataModel() instanceof GridListModelBase ? (GridListModelBase<GridRow, GridColumn>)myHookUp.getDataModel() : null;
  }

  public Object getData(String dataId) { return null; }

  /**
   * The listener goes on the outer panel, not the table, so it hears only clicks on the panel
   * outside the scroll pane, unlike the IDE, which adds it to the result view itself.
   */
  public void addResultViewMouseListener(MouseListener listener) {
    myComponent.addMouseListener(listener);
  }

  public JComponent getPreferredFocusedComponent() { return myComponent; }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public GridPanel getPanel() { return () -> myComponent; }

  @Override
  public DataGridAppearance getAppearance() { return myAppearance; }

  @Override
  public GridDataHookUp<GridRow, GridColumn> getDataHookup() { return myHookUp; }

  @Override
  public boolean isReady() { return true; }

  @Override
  public boolean isEmpty() { return myHookUp.getDataModel().getColumnCount() == 0; }

  @Override
  public void setObjectFormatterProvider(Function<DataGrid, Object> provider) {
    myObjectFormatterProvider = provider;
  }

  @Override
  public GridModel<GridRow, GridColumn> getDataModel(DataAccessType type) { return myHookUp.getDataModel(); }

  @Override
  public String getUnambiguousColumnName(ModelIndex<GridColumn> column) {
    GridColumn c = myHookUp.getDataModel().getColumn(column);
    return c == null ? "" : c.getName();
  }

  @Override
  public void dispose() {
  }
}
