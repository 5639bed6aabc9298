package org.jetbrains.plugins.notebooks.tables

/**
 * A level of a table's hierarchical (multi-index) column header: a name and the columns under it.
 */
open class ColumnTreeNode(val name: String, val children: List<ColumnTreeNode> = emptyList()) {
  /**
   * The leaf columns from left to right, each named by the names on its path joined with a line
   * break, as the column names of a parsed table header are (MULTIINDEX_SEPARATOR).
   */
  fun getLeafsFullyQualifiedNames(): List<String> =
    if (children.isEmpty()) listOf(name)
    else children.flatMap { child -> child.getLeafsFullyQualifiedNames().map { name + "\n" + it } }
}
