/*
 * Builds a table cell editor whose component is a combo box over a fixed list of values. Editing
 * ends whenever the combo box popup closes, and each entry is drawn with its icon and text.
 */
package com.jetbrains.test.ide.tms.editors.components

import com.intellij.openapi.util.Iconable
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.PopupMenuListenerAdapter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import javax.swing.DefaultCellEditor
import javax.swing.JComboBox
import javax.swing.event.PopupMenuEvent

internal class ComboBoxTableCellEditor<T>(availableValues: List<T>)
    : DefaultCellEditor(JComboBox(CollectionComboBoxModel<T>(availableValues))) {
    /**
     * The cast holds because the superclass was given the JComboBox built in the constructor call.
     */
    @Suppress("UNCHECKED_CAST")
    private val comboBox: JComboBox<T> = component as JComboBox<T>

    init {
        comboBox.addPopupMenuListener(object : PopupMenuListenerAdapter() {
            override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                cancelCellEditing()
            }

            override fun popupMenuCanceled(e: PopupMenuEvent) {
                cancelCellEditing()
            }
        })

        comboBox.setRenderer(SimpleListCellRenderer.create<T> { label: JBLabel, value, index ->
            label.icon = (value as? Iconable)?.getIcon(Iconable.ICON_FLAG_VISIBILITY)
            label.text = value?.toString().orEmpty()
        })
    }
}
