// Stand-in for the IDE host: makes the cell renderers of a data grid.
package com.intellij.database.run.ui.grid.renderers;

public interface GridCellRendererFactory {
}
