// Stand-in for the IDE host: the Kotlin UI DSL that lays out settings as rows of cells bound to values.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ValidationInfoBuilder
import java.awt.FlowLayout
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** A value read and written through two functions. */
interface MutableProperty<T> {
  fun get(): T
  fun set(value: T)
}

fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = this@toMutableProperty.get()
  override fun set(value: T) = this@toMutableProperty.set(value)
}

/** A panel of rows; its bindings are reset and applied, its checks run, by the panel. */
fun panel(init: Panel.() -> Unit): DialogPanel {
  val dialogPanel = DialogPanel()
  dialogPanel.layout = BoxLayout(dialogPanel, BoxLayout.Y_AXIS)
  Panel(dialogPanel).init()
  return dialogPanel
}

class Panel internal constructor(private val myPanel: DialogPanel) {
  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val rowPanel = JPanel(FlowLayout(FlowLayout.LEFT))
    if (label != null) rowPanel.add(JLabel(label))
    myPanel.add(rowPanel)
    return Row(myPanel, rowPanel).also { it.init() }
  }
}

class Row internal constructor(private val myPanel: DialogPanel, private val myRow: JPanel) {
  fun <T : JComponent> cell(component: T): Cell<T> {
    myRow.add(component)
    return Cell(myPanel, component)
  }

  fun textField(): Cell<JTextField> = cell(JTextField(20))
}

class Cell<T : JComponent> internal constructor(private val myPanel: DialogPanel, val component: T) {
  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
    myPanel.addBinding({ componentSet(component, prop.get()) }, { prop.set(componentGet(component)) }, { componentGet(component) != prop.get() })
    return this
  }

  fun validationOnApply(callback: ValidationInfoBuilder.(T) -> ValidationInfo?): Cell<T> {
    myPanel.addValidator { ValidationInfoBuilder(component).callback(component) }
    return this
  }

  fun applyToComponent(task: T.() -> Unit): Cell<T> {
    component.task()
    return this
  }

  /** A label for the cell's component, placed before it in the row (the stand-in's layout has no other position). */
  fun label(label: String, position: LabelPosition = LabelPosition.LEFT): Cell<T> {
    component.parent?.let { row -> row.add(javax.swing.JLabel(label), row.getComponentZOrder(component)) }
    return this
  }
}

enum class LabelPosition { LEFT, TOP }

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, prop.toMutableProperty())
