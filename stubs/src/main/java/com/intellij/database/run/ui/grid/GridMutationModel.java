// Stand-in for the IDE host: the pending edits of a data grid (none here: the grid is read-only).
package com.intellij.database.run.ui.grid;

public class GridMutationModel {
}
