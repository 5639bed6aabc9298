package org.jetbrains.plugins.notebooks.jupyter.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cell: its marker line, an optional cell magic, and its source.
 */
public interface JupyterCell extends JupyterCellBase {
  @NotNull
  JupyterCellMarker getCellMarker();

  @Nullable
  JupyterCellMagic getCellMagic();

  @Override
  @NotNull
  JupyterSource getSource();
}
