/*
 * Holds a table's truncated and plain text, and either one may be null.
 */
package org.jetbrains.plugins.notebooks.tables.api

data class DSTableText(
  val truncatedTableText: String?,
  val plainText: String?
)
