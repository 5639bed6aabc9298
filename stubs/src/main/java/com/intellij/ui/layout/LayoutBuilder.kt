// Stand-in for the IDE host: the old Kotlin DSL that lays out settings pages and dialogs as rows of cells.
package com.intellij.ui.layout

import com.intellij.openapi.ui.DialogPanel
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.TitledBorder
import kotlin.reflect.KMutableProperty0

/** How a cell's component grows; kept for the callers, the stand-in's layout does not use them. */
enum class CCFlags { growX, growY, grow, pushX, pushY, push }

/** A panel of rows; its bindings are applied, reset and compared by the panel. */
fun panel(init: LayoutBuilder.() -> Unit): DialogPanel {
  val panel = DialogPanel()
  panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
  LayoutBuilder(panel, panel).init()
  return panel
}

class LayoutBuilder internal constructor(private val myPanel: DialogPanel, private val myContainer: JPanel) {
  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(myPanel, myContainer, label).also { it.init() }

  fun titledRow(title: String, init: Row.() -> Unit): Row {
    val titled = JPanel()
    titled.layout = BoxLayout(titled, BoxLayout.Y_AXIS)
    titled.border = TitledBorder(title)
    myContainer.add(titled)
    return Row(myPanel, titled, null, titled).also { it.init() }
  }
}

open class Cell internal constructor(internal val myDialogPanel: DialogPanel, internal val myTarget: JPanel) {
  val growX = CCFlags.growX
  val pushX = CCFlags.pushX

  operator fun <T : JComponent> T.invoke(vararg constraints: CCFlags): CellBuilder<T> {
    myTarget.add(this)
    return CellBuilder(myDialogPanel, this)
  }

  fun label(text: String, bold: Boolean = false): CellBuilder<JLabel> {
    val label = JLabel(text)
    if (bold) label.font = label.font.deriveFont(java.awt.Font.BOLD)
    return label()
  }

  fun checkBox(text: String, prop: KMutableProperty0<Boolean>): CellBuilder<JCheckBox> =
    JCheckBox(text)().withBinding({ it.isSelected }, { c, v -> c.isSelected = v }, PropertyBinding(prop.getter, prop.setter))

  fun checkBox(text: String, isSelected: Boolean = false): JCheckBox {
    val checkBox = JCheckBox(text, isSelected)
    myTarget.add(checkBox)
    return checkBox
  }

  fun cell(isVerticalFlow: Boolean = false, init: Cell.() -> Unit) {
    val inner = JPanel()
    inner.layout = if (isVerticalFlow) BoxLayout(inner, BoxLayout.Y_AXIS) else FlowLayout(FlowLayout.LEFT)
    myTarget.add(inner)
    Cell(myDialogPanel, inner).init()
  }
}

class Row internal constructor(dialogPanel: DialogPanel, private val myParent: JPanel, label: String?, rowPanel: JPanel? = null)
  : Cell(dialogPanel, rowPanel ?: JPanel(FlowLayout(FlowLayout.LEFT)).also { myParent.add(it) }) {
  init {
    if (label != null) myTarget.add(JLabel(label))
  }

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(myDialogPanel, myTarget, label).also { it.init() }
}

class CellBuilder<T : JComponent> internal constructor(private val myPanel: DialogPanel, val component: T) {
  fun <V> withBinding(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: PropertyBinding<V>): CellBuilder<T> {
    myPanel.addBinding({ componentSet(component, prop.get()) }, { prop.set(componentGet(component)) },
                       { componentGet(component) != prop.get() })
    return this
  }

  fun focused(): CellBuilder<T> {
    component.requestFocusInWindow()
    return this
  }
}
