/*
 * Defines the editable column bound to each row's enabled flag, reported as Boolean so that it
 * renders as a checkbox.
 */
package com.jetbrains.test.ide.tms.settings.code.references

import com.intellij.util.ui.table.TableModelEditor

internal class ReferenceAttributeIsEnabledColumn : TableModelEditor.EditableColumnInfo<ReferenceAttribute, Boolean>() {
  override fun valueOf(item: ReferenceAttribute?) = item?.enabled

  override fun setValue(item: ReferenceAttribute?, value: Boolean?) {
    // A null value disables the row.
    item?.run { enabled = value ?: false }
  }

  override fun getColumnClass(): Class<*> = Boolean::class.java
}
