/*
 * Defines the table column that shows each row's fully qualified annotation name, with its title
 * taken from TmsBundle.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.util.ui.ColumnInfo
import com.jetbrains.test.ide.TmsBundle

internal class ReferenceAttributeFQNColumn : ColumnInfo<ReferenceAttribute, String>(TmsBundle.message(
  "tms.code.reference.fully.qualified.name.column.title")) {
  override fun valueOf(item: ReferenceAttribute?) = item?.fqn
}
