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
  // Rows are stacked in a vertical BoxLayout here, unlike the IDE's DSL, which lays them out on a
  // grid with aligned label and cell columns.
  panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
  LayoutBuilder(panel, panel).init()
  return panel
}

class LayoutBuilder internal constructor(private val myPanel: DialogPanel, private val myContainer: JPanel) {
  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(myPanel, myContainer, label).also { it.init() }

  fun titledRow(title: String, init: Row.() -> Unit): Row {
    val titled = JPanel()
    titled.layout = BoxLayout(titled, BoxLayout.Y_AXIS)
    // A titled border frames the rows here, where the IDE's DSL draws a titled separator line
    // above them instead.
    titled.border = TitledBorder(title)
    myContainer.add(titled)
    return Row(myPanel, titled, null, titled).also { it.init() }
  }
}

open class Cell internal constructor(internal val myDialogPanel: DialogPanel, internal val myTarget: JPanel) {
  val growX = CCFlags.growX
  val pushX = CCFlags.pushX

  @JvmName("invokeComponent")
  operator fun <T : JComponent> invoke(component: T, vararg constraints: CCFlags): CellBuilder<T> = component(*constraints)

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

  /** A check box with a comment under it. */
  fun checkBox(text: String, isSelected: Boolean, comment: String?): CellBuilder<com.intellij.ui.components.JBCheckBox> {
    val checkBox = com.intellij.ui.components.JBCheckBox(text, isSelected)
    // The comment becomes a tooltip here, while the IDE's DSL shows it as grey text under the
    // check box.
    if (comment != null) checkBox.toolTipText = comment
    return checkBox()
  }

  fun textField(prop: KMutableProperty0<String>): CellBuilder<com.intellij.ui.components.JBTextField> = textField(prop.getter, prop.setter)

  fun textField(getter: () -> String, setter: (String) -> Unit): CellBuilder<com.intellij.ui.components.JBTextField> =
    com.intellij.ui.components.JBTextField()().withBinding({ it.text }, { c, v -> c.text = v }, PropertyBinding(getter, setter))

  fun button(text: String, actionListener: (java.awt.event.ActionEvent) -> Unit): CellBuilder<javax.swing.JButton> {
    val button = javax.swing.JButton(text)
    button.addActionListener(actionListener)
    return button()
  }

  fun <T> comboBox(model: javax.swing.ComboBoxModel<T>, prop: PropertyBinding<T?>,
                   renderer: javax.swing.ListCellRenderer<T?>? = null): CellBuilder<com.intellij.openapi.ui.ComboBox<T>> {
    val comboBox = com.intellij.openapi.ui.ComboBox(model)
    if (renderer != null) comboBox.renderer = renderer
    @Suppress("UNCHECKED_CAST")
    return comboBox().withBinding({ it.selectedItem as T? }, { c, v -> c.selectedItem = v }, prop)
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

  /** Cells put at the right end of the row. */
  fun right(init: Row.() -> Unit) {
    val inner = JPanel(FlowLayout(FlowLayout.RIGHT))
    myTarget.add(inner)
    Row(myDialogPanel, myTarget, null, inner).init()
  }
}

class CellBuilder<T : JComponent> internal constructor(private val myPanel: DialogPanel, val component: T) {
  fun <V> withBinding(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: PropertyBinding<V>): CellBuilder<T> {
    myPanel.addBinding({ componentSet(component, prop.get()) }, { prop.set(componentGet(component)) },
                       { componentGet(component) != prop.get() })
    return this
  }

  fun constraints(vararg constraints: CCFlags): CellBuilder<T> = this

  fun onReset(callback: () -> Unit): CellBuilder<T> {
    myPanel.addBinding({ callback() }, {}, { false })
    return this
  }

  fun onApply(callback: () -> Unit): CellBuilder<T> {
    myPanel.addBinding({}, { callback() }, { false })
    return this
  }

  fun onIsModified(callback: () -> Boolean): CellBuilder<T> {
    myPanel.addBinding({}, {}, { callback() })
    return this
  }

  fun applyToComponent(task: T.() -> Unit): CellBuilder<T> {
    component.task()
    return this
  }

  fun focused(): CellBuilder<T> {
    // Focus is requested at once, when the component may not be showing yet, whereas the IDE's DSL
    // makes it the panel's preferred focused component.
    component.requestFocusInWindow()
    return this
  }

  /** The component is enabled while the predicate holds. */
  fun enableIf(predicate: ComponentPredicate): CellBuilder<T> {
    component.isEnabled = predicate()
    predicate.addListener { component.isEnabled = it }
    return this
  }

  /** A check of the component that applying the panel runs. */
  fun withValidationOnApply(callback: ValidationInfoBuilder.(T) -> com.intellij.openapi.ui.ValidationInfo?): CellBuilder<T> {
    myPanel.addValidator { ValidationInfoBuilder(component).callback(component) }
    return this
  }
}

/** A condition on components' state that others follow (enabled while it holds). */
abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean

  abstract fun addListener(listener: (Boolean) -> Unit)
}

/** Holds while the button is selected. */
val javax.swing.AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected

    override fun addListener(listener: (Boolean) -> Unit) {
      addChangeListener { listener(isSelected) }
    }
  }

/** The row's components are enabled while the predicate holds. */
fun Row.enableIf(predicate: ComponentPredicate): Row {
  val row = myTarget
  fun apply(enabled: Boolean) = row.components.forEach { it.isEnabled = enabled }
  apply(predicate())
  predicate.addListener { apply(it) }
  return this
}

fun <T : javax.swing.text.JTextComponent> CellBuilder<T>.withTextBinding(binding: PropertyBinding<String>): CellBuilder<T> =
  withBinding({ it.text }, { c, v -> c.text = v }, binding)

/** Radio buttons in the block's rows choose one value of the property. */
class RowBuilderWithButtonGroupProperty<T> internal constructor(private val builder: LayoutBuilder,
                                                                private val getter: () -> T,
                                                                private val setter: (T) -> Unit) {
  private val group = javax.swing.ButtonGroup()

  fun row(label: String? = null, init: Row.() -> Unit): Row = builder.row(label, init)

  fun Cell.radioButton(text: String, value: T): CellBuilder<com.intellij.ui.components.JBRadioButton> {
    val button = com.intellij.ui.components.JBRadioButton(text)
    group.add(button)
    return button().withBinding({ it.isSelected }, { c, v -> c.isSelected = v }, PropertyBinding({ getter() == value }, { if (it) setter(value) }))
  }
}

fun <T> LayoutBuilder.buttonGroup(getter: () -> T, setter: (T) -> Unit, init: RowBuilderWithButtonGroupProperty<T>.() -> Unit) {
  RowBuilderWithButtonGroupProperty(this, getter, setter).init()
}
