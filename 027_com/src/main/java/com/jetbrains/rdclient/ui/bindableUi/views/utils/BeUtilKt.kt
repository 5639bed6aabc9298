/*
 * Converts between the UI-automation model types (alignment, dock, borders, cursors, rectangles,
 * size modifiers, validation results) and their Swing and IntelliJ platform counterparts, mostly
 * as small extension functions that map one enum or class to another. A few helpers attach
 * behaviour to live components instead: addExtensions subscribes to a text control's left and
 * right action lists and rebuilds the icon extensions of the underlying extendable text component
 * on every change, and installValidation ties a ComponentValidator to a lifetime and revalidates
 * whenever the model's validation result changes. The focus-margin helpers walk grid children and
 * report whether they mix focusable and non-focusable content. The popup and size helpers change
 * component geometry and then ask Swing to lay out and repaint again.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.intellij.ui.JBColor
import com.intellij.ui.ScreenUtil
import com.intellij.ui.SideBorder
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.util.IconUtil
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeAbstractBorder
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeBoundsType
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlSizePredefined
import com.jetbrains.ide.model.uiautomation.BeControlSizeType
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeDock
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeJBEmptyBorder
import com.jetbrains.ide.model.uiautomation.BeLineBorder
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.ide.model.uiautomation.BeRadioButton
import com.jetbrains.ide.model.uiautomation.BeSearchBox
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeSizeModifier
import com.jetbrains.ide.model.uiautomation.BeSpanGrid
import com.jetbrains.ide.model.uiautomation.BeSpinner
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bindable.views.utils.getSize
import com.jetbrains.rd.ui.bindable.views.utils.toInsets
import com.jetbrains.rd.ui.bindable.views.utils.tryAddCustomShortCut
import com.jetbrains.rd.ui.bindable.views.utils.tryGetPredefinedIcon
import com.jetbrains.rd.ui.bindable.views.utils.tryGetTooltip
import com.jetbrains.rd.util.lifetime.Lifetime

import java.awt.Cursor
import java.awt.Dimension
import java.awt.Rectangle

import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.SwingConstants
import javax.swing.SwingUtilities
import javax.swing.border.Border

/**
 * Builds a layout constraint string for docking; Stretch and any alignment not listed both yield
 * the push-and-grow form.
 */
internal fun BeAlignment.toDock() : String =
    when(this)
    {
        BeAlignment.Bottom -> "south"
        BeAlignment.Center -> "center"
        BeAlignment.Stretch -> "west, push, grow"
        BeAlignment.Default -> "west"
        BeAlignment.JustifiedDefault -> "west"
        else -> "west, push, grow"
    }

/**
 * Builds a per-cell alignment constraint string; Default fills like Stretch, while
 * JustifiedDefault only aligns left without growing.
 */
internal fun BeAlignment.toAlignment() : String =
    when(this)
    {
        BeAlignment.Bottom -> "al bottom"
        BeAlignment.Center -> "al center"
        BeAlignment.Stretch -> "grow, push"
        BeAlignment.Default -> "grow, push"
        BeAlignment.JustifiedDefault -> "al left"
        BeAlignment.Left -> "push, al left"
        BeAlignment.Right -> "gapbefore push, al right"
        BeAlignment.Top -> "al top"
        else -> "grow, push, west"
    }

/**
 * Positions with no tooltip counterpart return null, so callers must handle a missing alignment.
 */
internal fun BePosition.toHelpTooltipAlignment() : HelpTooltip.Alignment? =
    when(this){
        BePosition.BOTTOM -> HelpTooltip.Alignment.BOTTOM
        BePosition.LEFT -> HelpTooltip.Alignment.LEFT
        BePosition.RIGHT -> HelpTooltip.Alignment.RIGHT
        BePosition.CURSOR -> HelpTooltip.Alignment.CURSOR
        BePosition.DEFAULT -> HelpTooltip.Alignment.HELP_BUTTON
        else -> null
    }

/**
 * Vertical-only values have no horizontal meaning, so Bottom and Top throw IllegalStateException
 * through error() instead of picking a fallback.
 */
internal fun BeAlignment.toHorizontalAlignConstant() : HorizontalAlign =
    when(this)
    {
        BeAlignment.Bottom, BeAlignment.Top -> error("Wrong conversion of grid constrains")
        BeAlignment.Default -> HorizontalAlign.FILL
        BeAlignment.Stretch -> HorizontalAlign.FILL
        BeAlignment.JustifiedDefault -> HorizontalAlign.FILL
        BeAlignment.Center -> HorizontalAlign.CENTER
        BeAlignment.Left -> HorizontalAlign.LEFT
        BeAlignment.Right -> HorizontalAlign.RIGHT
    }

/**
 * Mirror of the horizontal mapping: JustifiedDefault, Left and Right throw IllegalStateException.
 */
internal fun BeAlignment.toVerticalAlignConstant() : VerticalAlign =
    when(this)
    {
        BeAlignment.Default -> VerticalAlign.FILL
        BeAlignment.Stretch -> VerticalAlign.FILL
        BeAlignment.Bottom -> VerticalAlign.BOTTOM
        BeAlignment.Top -> VerticalAlign.TOP
        BeAlignment.JustifiedDefault, BeAlignment.Left, BeAlignment.Right -> error("Wrong conversion of grid constrains")
        BeAlignment.Center -> VerticalAlign.CENTER
    }

/**
 * Both the IDE-default and parent-dependent docks fall back to the top edge.
 */
internal fun BeDock.toSwingConstant() : Int {
    return when (this) {
        BeDock.DEFAULT_IDE_POSITION -> SwingConstants.TOP
        BeDock.PARENT_DEPENDENT -> SwingConstants.TOP
        BeDock.TOP -> SwingConstants.TOP
        BeDock.BOTTOM -> SwingConstants.BOTTOM
        BeDock.LEFT -> SwingConstants.LEFT
        BeDock.RIGHT -> SwingConstants.RIGHT
    }
}

/**
 * The four numeric arguments to customLine are line thicknesses for top, left, bottom and right,
 * so TopAndBottom (1, 0, 1, 0) draws only horizontal lines and AllButTop (0, 1, 1, 1) leaves the
 * top edge open.
 */
fun BeShowBorders.toSwingBorder(): Border {
    return when (this) {
        BeShowBorders.All -> JBUI.Borders.customLine(
            JBColor.border()
        )
        BeShowBorders.OnlyTop -> JBUI.Borders.customLine(
            JBColor.border(),
            1,
            0,
            0,
            0
        )
        BeShowBorders.OnlyBottom -> JBUI.Borders.customLine(
            JBColor.border(),
            0,
            0,
            1,
            0
        )
        BeShowBorders.TopAndBottom -> JBUI.Borders.customLine(
            JBColor.border(),
            1,
            0,
            1,
            0
        )
        BeShowBorders.AllButTop -> JBUI.Borders.customLine(
            JBColor.border(),
            0,
            1,
            1,
            1
        )
        BeShowBorders.None -> JBUI.Borders.empty()
    }
}

/**
 * Unsupported border classes return null. JBEmptyBorder is tested before its superclass
 * EmptyBorder; swapped, a JBEmptyBorder would turn into a plain BeEmptyBorder and lose its insets.
 */
internal fun javax.swing.border.Border.toModel() : BeAbstractBorder? {
    return when (this) {
        is IdeaTitledBorder -> {
            // The left inside inset becomes the title indent, which toSwingBorder passes back as
            // the indent argument of IdeaTitledBorder.
            BeTitledBorder(this.title, this.insideInsets.left, this.outsideInsets.toBeMargin())
        }
        is JBEmptyBorder -> {
            BeJBEmptyBorder(this.borderInsets.toBeMargin())
        }
        is javax.swing.border.EmptyBorder -> {
            BeEmptyBorder()
        }
        else -> {
            null
        }
    }
}

internal fun java.awt.Insets.toBeMargin() : BeMargin
{
    // The builder takes left, top, right, bottom, which differs from the top-first order of the
    // Insets constructor.
    return BeMarginsBuilder.margin(this.left, this.top, this.right, this.bottom)
}

/**
 * Inverse of Border.toModel for the same border kinds; a line border is rebuilt from its side
 * flags through BeShowBorders.toSwingBorder, and other kinds return null.
 */
internal fun BeAbstractBorder.toSwingBorder() : javax.swing.border.Border? =
    when(this)
    {
        is BeEmptyBorder -> JBUI.Borders.empty()
        is BeJBEmptyBorder -> JBUI.Borders.empty(this.insets.toInsets())
        is BeLineBorder -> this.showBorders.toSwingBorder()
        is BeTitledBorder -> IdeaTitledBorder(this.title, this.indent, this.insets.toInsets())
        else -> null
    }

/**
 * Produces a side bitmask: TopAndBottom combines two flags with or, and AllButTop subtracts the
 * TOP flag from ALL.
 */
internal fun BeShowBorders.toSideBorder() : Int {
    return when(this)
    {
        BeShowBorders.All -> SideBorder.ALL
        BeShowBorders.OnlyTop -> SideBorder.TOP
        BeShowBorders.OnlyBottom -> SideBorder.BOTTOM
        BeShowBorders.TopAndBottom -> SideBorder.TOP or SideBorder.BOTTOM
        BeShowBorders.AllButTop -> SideBorder.ALL - SideBorder.TOP
        BeShowBorders.None -> SideBorder.NONE
    }
}

/**
 * Only grids and span grids are inspected; every other control reports false.
 */
fun BeControl.shouldHaveCustomFocusMargin(parentOrientation: GridOrientation? = null) : Boolean
{
    return when(this)
    {
        is BeGrid -> checkGrid(this, parentOrientation)
        is BeSpanGrid -> checkSpanGrid(this)
        else -> false
    }
}

/**
 * Scans items in order and answers true as soon as both a focusable and a non-focusable child have
 * been seen, or on any child of undefined focusability such as a nested grid. When the grid's
 * orientation differs from the parent's (a null parent counts as different), the scan stops at the
 * second item and returns whether the first item was focusable. For example, two text items in a
 * grid whose orientation matches the parent's are both non-focusable, so the result is false.
 */
private fun checkGrid(grid: BeGrid, parentOrientation: GridOrientation? = null) : Boolean
{
    var hasFocusable = false
    var hasNonFocusable = false

    grid.items.valueOrNull?.forEachIndexed { idx, it ->
        if(hasFocusable && hasNonFocusable) return true
        // Computed on every iteration, although it depends only on the grid and the parent
        // orientation.
        val parentOrientationOpposite = grid.orientation != parentOrientation
        val isNextToHyperlink = idx == 1
        if(parentOrientationOpposite && isNextToHyperlink) return hasFocusable
        when(it.content.getFocusability()) {
            BeControlFocusability.UNDEFINED -> return true
            BeControlFocusability.FOCUSABLE -> hasFocusable = true
            BeControlFocusability.NON_FOCUSABLE -> hasNonFocusable = true
        }
    }
    return hasFocusable && hasNonFocusable
}

/**
 * Same rule as checkGrid, without the orientation shortcut. Only the first entry of each item's
 * content list is examined, and items whose content value is null are dropped by mapNotNull. An
 * item whose content is an empty list makes first() throw.
 */
private fun checkSpanGrid(spanGrid: BeSpanGrid) : Boolean
{
    var hasFocusable = false
    var hasNonFocusable = false

    spanGrid.items.valueOrNull?.mapNotNull { it.content.valueOrNull?.first() }?.forEach {
        // Stops early once the mix is found, so later items are not examined.
        if(hasFocusable && hasNonFocusable) return true
        when(it.content.content.getFocusability()) {
            BeControlFocusability.UNDEFINED -> return true
            BeControlFocusability.FOCUSABLE -> hasFocusable = true
            BeControlFocusability.NON_FOCUSABLE -> hasNonFocusable = true
        }
    }
    return hasFocusable && hasNonFocusable
}

/**
 * Nested grids are UNDEFINED, which makes both checks return true immediately.
 */
private fun BeControl.getFocusability() : BeControlFocusability {
    return when (this) {
        is BeGrid, is BeSpanGrid -> BeControlFocusability.UNDEFINED
        is BeAbstractText -> BeControlFocusability.NON_FOCUSABLE
        else -> BeControlFocusability.NON_FOCUSABLE
    }
}

/**
 * Style and border wrappers are unwrapped recursively until a leaf control decides. Branches are
 * tested in order, so a BeSearchBox answers false even if it also matches a later branch.
 */
internal fun BeControl.contentHasFocusBorder() : Boolean = when (this) {
    is BeStyleControl -> this.content.contentHasFocusBorder()
    is BeBorder -> this.content.contentHasFocusBorder()
    is BeSearchBox -> false
    is BeControlWithEditableText, is BeSpinner -> true
    is BeAbstractButton -> true
    is BeRadioButton, is BeCheckbox -> true
    else -> false
}

/**
 * Looks for the first ExtendableTextComponent in the view's component tree; if there is none,
 * nothing is subscribed. Each side's action list is handled separately, and a change replaces only
 * the extensions on that side.
 */
fun BeControlWithEditableText.addExtensions(view: JComponent, lifetime: Lifetime) {
    val extendableTextBox = UIUtil.uiTraverser(view).filter(ExtendableTextComponent::class.java).firstOrNull() ?: return
    leftActions.advise(lifetime) { list -> addExtension(extendableTextBox, list, view, lifetime, true) }
    rightActions.advise(lifetime) { list -> addExtension(extendableTextBox, list, view, lifetime, false) }
}

/**
 * Existing extensions on the same side are removed first, so repeated notifications replace the
 * icons rather than pile up.
 */
private fun addExtension(extendableTextBox: ExtendableTextComponent, list: List<BeAbstractButton>, view: JComponent, lifetime: Lifetime, isBeforeText: Boolean) {
    extendableTextBox.extensions.forEach {
        if (it.isIconBeforeText == isBeforeText)
            extendableTextBox.removeExtension(it)
    }

    // Buttons are added back to front: for a list [A, B], B is added first and then A.
    list
        .reversed()
        .forEach { button ->
            getExtension(button, isBeforeText, view, lifetime)
                ?.let { extendableTextBox.addExtension(it) }
        }
    // Repaints so that the new icons appear without waiting for another paint event.
    view.repaint()
}

/**
 * Returns null for button kinds other than BeButton and BeToggleButton, and the caller skips
 * those.
 */
private fun getExtension(button: BeAbstractButton, isBeforeText: Boolean, textComponent: JComponent, lifetime: Lifetime): ExtendableTextComponent.Extension? {
    return when(button) {
        is BeButton -> {
            // A button without a predefined icon still gets an empty icon, so it keeps a slot in
            // the text field.
            val icon = button.tryGetPredefinedIcon() ?: IconUtil.getEmptyIcon(true)
            // The shortcut action and the icon click both fire the same model click signal, so
            // both paths reach the same handler.
            button.tryAddCustomShortCut(object : DumbAwareAction() {
                override fun actionPerformed(e: AnActionEvent) {
                    button.action.click.fire(Unit)
                }
            }, null, textComponent, lifetime)

            object : ExtendableTextComponent.Extension {
                override fun getIcon(hovered: Boolean): Icon = icon

                override fun isIconBeforeText(): Boolean {
                    return isBeforeText
                }

                override fun getActionOnClick(): Runnable {
                    return Runnable { button.action.click.fire(Unit) }
                }

                override fun getTooltip(): String? {
                    return button.tryGetTooltip()
                }
            }
        }
        is BeToggleButton -> {
            // Uses the same empty-icon fallback as a plain button.
            val icon = button.tryGetPredefinedIcon() ?: IconUtil.getEmptyIcon(true)

            object : DumbAwareToggleAction() {
                override fun getActionUpdateThread(): ActionUpdateThread {
                    return ActionUpdateThread.EDT
                }

                override fun isSelected(e: AnActionEvent): Boolean {
                    return button.isChecked.value
                }

                override fun setSelected(e: AnActionEvent, state: Boolean) {
                    button.isChecked.value = !button.isChecked.value
                }
            }

            // Unlike the BeButton extension, this one does not override getActionOnClick.
            object : ExtendableTextComponent.Extension {
                override fun getIcon(hovered: Boolean): Icon = icon

                override fun isIconBeforeText(): Boolean {
                    return isBeforeText
                }

                override fun getTooltip(): String? {
                    return button.tryGetTooltip()
                }
            }
        }
        else -> null
    }
}

/**
 * Only ARROW and HAND have their own Swing cursors; every other model value becomes the default
 * cursor.
 */
fun BeCursor.toCursor(): Cursor {
    return when (this) {
        BeCursor.ARROW -> Cursor.getDefaultCursor()
        BeCursor.HAND -> Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
        else -> Cursor.getDefaultCursor()
    }
}

/**
 * The when branches compare with equals. Predefined AWT cursors come from a shared cache, so a
 * component holding one of them matches here, while any other cursor returns null.
 */
fun Cursor.toModel() : BeCursor? {
    return when (this) {
        Cursor.getDefaultCursor() -> BeCursor.ARROW
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) -> BeCursor.HAND
        else -> null
    }
}

/**
 * Does nothing when the component is not inside a popup or that popup is already disposed.
 */
fun JComponent.resizeParentPopup(width: Boolean = true, height: Boolean = true) {
    val parent = PopupUtil.getPopupContainerFor(this)?.takeIf { !it.isDisposed } ?: return
    parent.resizePopup(width, height)
}

/**
 * The work is deferred to a later event-queue turn, so disposal is checked again when it runs.
 * Window.bounds returns a copy; fitToScreen adjusts that rectangle in place, so it has to be
 * assigned back to move the window.
 */
fun JBPopup.resizePopup(width: Boolean = true, height: Boolean = true) {
    ApplicationManager.getApplication().invokeLater {
        if (isDisposed) return@invokeLater

        pack(width, height)
        val window = SwingUtilities.windowForComponent(content)
        val bounds = window?.bounds ?: return@invokeLater

        ScreenUtil.fitToScreen(bounds)
        window.bounds = bounds
    }
}

/**
 * The validator's disposable is nested in the lifetime, so it is released when the lifetime ends.
 * An absent result or validationPassed maps to null, which the validator treats as no problem.
 */
fun JComponent.installValidation(lifetime: Lifetime, viewModel: BeControlWithValidation) {
    ComponentValidator(lifetime.createNestedDisposable())
        .withValidator {
            // A warning uses the same message as an error but is flagged with asWarning.
            viewModel.validationResult.valueOrNull?.let {
                when (it.state) {
                    ValidationStates.validationError -> ValidationInfo(it.resultMessage)
                    ValidationStates.validationWarning -> ValidationInfo(it.resultMessage).asWarning()
                    ValidationStates.validationPassed -> null
                }?.forComponent(this)
            }
        }.installOn(this)

    // Runs the validator again on each change of the result; getInstance finds the validator
    // installed just above.
    viewModel.validationResult.view(lifetime) { _, _ ->
        ComponentValidator.getInstance(this).ifPresent(ComponentValidator::revalidate)
    }
}

/**
 * Sets the outline client property from the state, and a passed result clears it with null. The
 * tooltip is set to the result message in every state, passed included.
 */
fun JComponent.applyValidationResult(it: ValidationResult) {
    when (it.state) {
        ValidationStates.validationError -> putClientProperty("JComponent.outline", "error")
        ValidationStates.validationWarning -> putClientProperty("JComponent.outline", "warning")
        ValidationStates.validationPassed -> putClientProperty("JComponent.outline", null)
    }
    toolTipText = it.resultMessage
    repaint()
}

/**
 * Copies x, y, width and height field for field; fromModel below is the exact inverse.
 */
fun Rectangle.toModel() : RectangleModel {
    return RectangleModel(this.x, this.y, this.width, this.height)
}

fun RectangleModel.fromModel() : Rectangle {
    return Rectangle(this.x, this.y, this.width, this.height)
}

/**
 * The preferred size is read before anything is assigned. If an earlier call set the preferred
 * size, Swing returns that stored value, so content-sized dimensions reuse it instead of computing
 * it again.
 */
fun BeSizeModifier.setSizeConstraints(content: JComponent) {
    val boundsType = this.type
    val size = this.size
    val prefSize = content.preferredSize

    val sizeValue = getSize(size, prefSize)
    // && binds tighter than ||, so a dimension follows the content either when it is predefined as
    // FIT_TO_CONTENT or when getSize returned a negative value.
    val isContentHeight = size is BeControlSizePredefined && size.height.type == BeControlSizeType.FIT_TO_CONTENT || sizeValue.height < 0
    val isContentWidth = size is BeControlSizePredefined && size.width.type == BeControlSizeType.FIT_TO_CONTENT || sizeValue.width < 0

    // Example with a preferred size of 120x30 and a size value of 200x-1: PREFERRED_SIZE gives
    // 200x30, and MAX_SIZE gives 200 by Int.MAX_VALUE, because a content-sized maximum means no
    // limit. FIXED_SIZE sets only the preferred size, exactly like PREFERRED_SIZE.
    when(boundsType) {
        BeBoundsType.MIN_SIZE -> content.minimumSize = Dimension(
            if (isContentWidth) prefSize.width else sizeValue.width,
            if (isContentHeight) prefSize.height else sizeValue.height
        )
        BeBoundsType.PREFERRED_SIZE -> content.preferredSize = Dimension(
            if (isContentWidth) prefSize.width else sizeValue.width,
            if (isContentHeight) prefSize.height else sizeValue.height
        )
        BeBoundsType.MAX_SIZE -> content.maximumSize = Dimension(
            if (isContentWidth) Int.MAX_VALUE else sizeValue.width,
            if (isContentHeight) Int.MAX_VALUE else sizeValue.height
        )
        BeBoundsType.FIXED_SIZE -> content.preferredSize = Dimension(
            if (isContentWidth) prefSize.width else sizeValue.width,
            if (isContentHeight) prefSize.height else sizeValue.height
        )
    }

    // Revalidates so that the parent layout picks up the new constraints, then repaints.
    content.revalidate()
    content.repaint()
}
