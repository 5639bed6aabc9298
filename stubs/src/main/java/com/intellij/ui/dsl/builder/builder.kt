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

class Panel internal constructor(private val myPanel: DialogPanel, private val myContainer: JPanel = myPanel) {
  private var myButtonGroup: javax.swing.ButtonGroup? = null

  fun row(label: String? = null, init: Row.() -> Unit): Row {
    val rowPanel = JPanel(FlowLayout(FlowLayout.LEFT))
    if (label != null) rowPanel.add(JLabel(label))
    myContainer.add(rowPanel)
    return Row(myPanel, rowPanel).also { it.buttonGroup = myButtonGroup; it.init() }
  }

  /** Rows whose radio buttons select one of them. */
  fun buttonsGroup(init: Panel.() -> Unit) {
    Panel(myPanel, myContainer).also { it.myButtonGroup = javax.swing.ButtonGroup() }.init()
  }

  /** Rows set in from the left. */
  fun indent(init: Panel.() -> Unit): RowsRange {
    val indented = JPanel()
    indented.layout = BoxLayout(indented, BoxLayout.Y_AXIS)
    indented.border = javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 0)
    myContainer.add(indented)
    Panel(myPanel, indented).init()
    return RowsRange(indented)
  }
}

/** Some rows of a panel. */
class RowsRange internal constructor(private val myContainer: JPanel) {
  /** The rows' components are enabled while the predicate holds. */
  fun enabledIf(predicate: com.intellij.ui.layout.ComponentPredicate): RowsRange {
    fun apply(component: java.awt.Component, enabled: Boolean) {
      component.isEnabled = enabled
      (component as? java.awt.Container)?.components?.forEach { apply(it, enabled) }
    }
    apply(myContainer, predicate())
    predicate.addListener { apply(myContainer, it) }
    return this
  }
}

/** How a cell's component fills its row horizontally (the stand-in's layout does not use it). */
enum class AlignX { LEFT, CENTER, RIGHT, FILL }

class Row internal constructor(private val myPanel: DialogPanel, private val myRow: JPanel) {
  fun <T : JComponent> cell(component: T): Cell<T> {
    myRow.add(component)
    return Cell(myPanel, component)
  }

  fun textField(): Cell<JTextField> = cell(JTextField(20))

  internal var buttonGroup: javax.swing.ButtonGroup? = null

  /** A radio button, one of its buttons group's. */
  fun radioButton(text: String): Cell<com.intellij.ui.components.JBRadioButton> =
    cell(com.intellij.ui.components.JBRadioButton(text)).also { buttonGroup?.add(it.component) }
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

  @Suppress("UNUSED_PARAMETER")
  fun align(align: AlignX): Cell<T> = this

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

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, object : MutableProperty<String> {
    override fun get(): String = getter()
    override fun set(value: String) = setter(value)
  })
