// Stand-in for the IDE host: the default cell-editing helper of a data grid.
package com.intellij.database.run.ui.grid.editors;

public class GridCellEditorHelperImpl implements GridCellEditorHelper {
}
