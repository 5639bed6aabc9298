package org.jetbrains.plugins.notebooks.jupyter.psi;

import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellMarker;

/**
 * A cell's marker line: a code, markdown or raw marker token.
 */
public interface JupyterCellMarker extends NotebookCellMarker {
}
