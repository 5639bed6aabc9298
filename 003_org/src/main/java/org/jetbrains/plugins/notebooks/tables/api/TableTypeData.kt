/*
 * Pairs a table's info type and documentation type with its documentation URL.
 */
package org.jetbrains.plugins.notebooks.tables.api

data class TableTypeData(val tableInfoType: String,
                         val tableDocumentationType: String,
                         val tableDocumentationUrl: String)
