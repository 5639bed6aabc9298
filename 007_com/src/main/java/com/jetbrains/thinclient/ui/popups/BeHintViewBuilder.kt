/*
 * Builds and shows an IDE hint from a BeHint model. The constructor turns the model's content into
 * a Swing component, turns its settings into a HintManagerImpl flag mask and a timeout, and
 * disables every action button inside the content. show() waits for the focus data context, then
 * places the hint from the model's context value: editor gutter, editor caret, selected tree or
 * table item, component, screen point, or a fallback spot in the focused window. The editor and
 * gutter paths wrap the component in a LightweightHint that also closes when the model's onHidden
 * fires. The other paths go through HintManagerImpl.showHint, and an optional callback runs when
 * the hint is hidden.
 */
package com.jetbrains.thinclient.ui.popups

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.codeInsight.hint.HintUtil.HintLabel
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.ui.HintHint
import com.intellij.ui.HintListener
import com.intellij.ui.LightweightHint
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.getApplication
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BePosition
import com.jetbrains.rd.ide.model.BeHint
import com.jetbrains.rd.ide.model.BeHintDisplayFlags
import com.jetbrains.rd.ide.model.BeHintSettings
import com.jetbrains.rd.ide.model.BePopupPositionComponentContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.ide.model.BePopupPositionScreenPointContext
import com.jetbrains.rd.ide.model.BePopupPositionTreeOrTableSelectedItemContext
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.bindable.views.contextProviders.BeContextProvider
import com.jetbrains.rd.ui.bindable.views.listControl.utils.tryGetSelectedItemBounds
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rdclient.editors.toEditor

import java.awt.Component
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.util.EnumSet
import java.util.EventObject

import javax.swing.JComponent

class BeHintViewBuilder(
    private val beHint: BeHint,
    private val lifetime: Lifetime
) {
    /**
     * Built once, under the given lifetime. Every placement path shows this same component.
     */
    private val hintComponent: JComponent = beHint.content.getView(lifetime)
    /**
     * Bitmask of HintManagerImpl hide and update constants produced by decodeFlags. It is passed,
     * together with timeout, unchanged to each HintManagerImpl show call.
     */
    private var flags: Int = 0
    private var timeout: Int = 0

    private var onHintHiddenCallback: (() -> Unit)? = null

    companion object {
        private val logger: Logger = Logger.getInstance(BeHintViewBuilder::class.java)

        /**
         * ORs together the HintManagerImpl constant for each flag in the set, so an empty set
         * gives 0. For example, {HideByEscape, HideByAnyKey} gives HIDE_BY_ESCAPE or
         * HIDE_BY_ANY_KEY. The null branch maps a missing element to 0, so it adds no bits.
         */
        fun decodeFlags(flagsEnum: EnumSet<BeHintDisplayFlags>): Int {
            var flags = 0
            flagsEnum.forEach {
                @Suppress("DEPRECATED")
                flags =  flags or when (it) {
                    BeHintDisplayFlags.HideByEscape -> HintManagerImpl.HIDE_BY_ESCAPE
                    BeHintDisplayFlags.HideByAnyKey -> HintManagerImpl.HIDE_BY_ANY_KEY
                    BeHintDisplayFlags.HideByLookupItemChange -> HintManagerImpl.HIDE_BY_LOOKUP_ITEM_CHANGE
                    BeHintDisplayFlags.HideByTextChange -> HintManagerImpl.HIDE_BY_TEXT_CHANGE
                    BeHintDisplayFlags.HideByOtherHint -> HintManagerImpl.HIDE_BY_OTHER_HINT
                    BeHintDisplayFlags.HideByScrolling -> HintManagerImpl.HIDE_BY_SCROLLING
                    BeHintDisplayFlags.HideIfOutOfEditor -> HintManagerImpl.HIDE_IF_OUT_OF_EDITOR
                    BeHintDisplayFlags.UpdateByScrolling -> HintManagerImpl.UPDATE_BY_SCROLLING
                    BeHintDisplayFlags.HideByMouseover -> HintManagerImpl.HIDE_BY_MOUSEOVER
                    BeHintDisplayFlags.DontConsumeEscape -> HintManagerImpl.DONT_CONSUME_ESCAPE
                    BeHintDisplayFlags.HideByCaretMove -> HintManagerImpl.HIDE_BY_CARET_MOVE
                    null -> 0
                }
            }
            return flags
        }
    }

    /**
     * Settings are applied first, so flags and timeout are ready before any show call. Buttons are
     * hidden once, before the component is ever displayed.
     */
    init {
        applySettings(beHint.settings)
        hideAllActionButtons(hintComponent)
    }

    private fun applySettings(settings: BeHintSettings): BeHintViewBuilder {
        flags = decodeFlags(settings.displayFlags)
        timeout = settings.timeout
        return this
    }

    /**
     * Maps the model side onto HintManagerImpl constants; BOTTOM becomes UNDER. A null or any
     * other value falls back to ABOVE.
     */
    private fun decodePosition(pos: BePosition?): Short {
        return when (pos) {
            BePosition.LEFT -> HintManagerImpl.LEFT
            BePosition.RIGHT -> HintManagerImpl.RIGHT
            BePosition.BOTTOM -> HintManagerImpl.UNDER
            BePosition.TOP -> HintManagerImpl.ABOVE
            else -> HintManagerImpl.ABOVE
        }
    }

    /**
     * Returns the builder for chaining. Set this before show(): the editor and gutter paths
     * capture the callback when they prepare their hint.
     */
    fun setOnHintHiddenCallback(onHintHidden: () -> Unit): BeHintViewBuilder {
        onHintHiddenCallback = onHintHidden
        return this
    }

    /**
     * The placement is chosen only when the async focus data context resolves, not when show() is
     * called. The branch is picked by the runtime type of the model's current context value; a
     * missing value takes the default location.
     */
    fun show() {
        val promise = DataManager.getInstance().getDataContextFromFocusAsync()
        promise.onSuccess { dataContext ->
            when (val beHintContext = beHint.context.valueOrNull) {
                is BePopupPositionEditorGutterContext -> {
                    val editor = beHintContext.editorId.toEditor()
                    showGutterHint(editor,
                                   beHintContext.line,
                                   beHintContext.horizontalOffset,
                                   decodePosition(beHintContext.position))
                }
                is BePopupPositionEditorContext -> {
                    val editor = beHintContext.editorId.toEditor()
                    showEditorHint(editor, decodePosition(beHintContext.position))
                }
                is BePopupPositionTreeOrTableSelectedItemContext -> {
                    // The target component is looked up by its data id in the current client
                    // session's converter storage. Either a missing component or missing selection
                    // bounds leads to the default location.
                    val session = ClientSessionsUtil.getCurrentSession(getApplication())
                    val component = ConverterStorage.getInstance(session)
                        .tryGetComponentByDataId(beHintContext.componentId)

                    val relativeRect = component?.let{ tryGetSelectedItemBounds(component) }
                    if (relativeRect != null) {
                        // Anchors the hint at the right edge of the selected item, halfway down
                        // it. For bounds at (10, 20) with size 100x30, the point is (110, 35),
                        // relative to the item's component.
                        val offset = Point(relativeRect.point.point.x + relativeRect.dimension.width, relativeRect.point.point.y + relativeRect.dimension.height / 2)
                        showHint(com.intellij.ui.awt.RelativePoint(relativeRect.component, offset))
                    } else {
                        showHintInDefaultLocation()
                    }

                }
                is BePopupPositionComponentContext -> {
                    // The project may be absent from the focus context; it is passed through as is
                    // to the point lookup.
                    val project = CommonDataKeys.PROJECT.getData(dataContext)
                    val point = BeContextProvider.getPointFromContext(project, beHintContext, null)
                    if (point != null){
                        showHint(point)
                    } else {
                        showHintInDefaultLocation()
                    }
                }
                is BePopupPositionScreenPointContext -> {
                    // The context coordinates are used directly as a screen point, with no
                    // component to anchor to.
                    showHint(RelativePoint(Point(beHintContext.x, beHintContext.y)))
                }
                else -> {
                    showHintInDefaultLocation()
                }
            }
        }
    }

    /**
     * Places the hint 50 px from the left and 50 px above the bottom of the focused window; a
     * window 800 px tall gives (50, 750). With no focused window nothing is shown, so the hidden
     * callback runs at once and an error is logged.
     */
    private fun showHintInDefaultLocation() {
        val currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
        val window = currentKeyboardFocusManager.focusedWindow
        if (window != null) {
            showHint(RelativePoint(window, Point(50, window.height - 50)))
        } else {
            onHintHiddenCallback?.let { it() }
            logger.error(
                "Cannot find active window, possibly the wrong parent was passed to the client method")
        }
    }

    private fun showHint(point: RelativePoint) {
        val manager = HintManagerImpl.getInstanceImpl()
        // The field is read when the hint hides, not when it is shown, so a callback set after
        // show() is still called on this path.
        manager.showHint(hintComponent, point, flags, timeout) {
            onHintHiddenCallback?.invoke()
        }
    }

    private fun showGutterHint(editor: Editor, line: Int, horizontalOffset: Int, position: Short) {
        val lightweightHint = prepareLightweightHint()
        val manager = HintManagerImpl.getInstanceImpl()
        // Passes a HintHint built with an empty point; only its colours are set by
        // updateBackground.
        val hint = updateBackground(HintHint(editor, java.awt.Point()), hintComponent);
        manager.showGutterHint(lightweightHint, editor, line, horizontalOffset, flags, timeout, false, hint)
    }

    private fun showEditorHint(editor: Editor, position: Short) {
        val lightweightHint = prepareLightweightHint()
        val manager = HintManagerImpl.getInstanceImpl()
        // The hint's position is computed from the caret's logical position and the decoded side.
        val hintPos = HintManagerImpl.getHintPosition(lightweightHint,
                                                      editor,
                                                      editor.caretModel.logicalPosition,
                                                      position)
        val hint = HintManagerImpl.createHintHint(editor, hintPos, lightweightHint, position)
        hint.setShowImmediately(true)
        val hintHint = updateBackground(hint, hintComponent)
        manager.showEditorHint(lightweightHint, editor, hintPos, flags, timeout, false, hintHint)
    }

    /**
     * Wraps the shared component for the editor and gutter paths. The model's onHidden signal
     * closes this hint at most once within the lifetime. The callback is captured now, and its
     * listener removes itself before calling it, so it runs once per hint.
     */
    private fun prepareLightweightHint(): LightweightHint {
        val hint = LightweightHint(hintComponent)
        val function = onHintHiddenCallback
        beHint.onHidden.adviseOnce(lifetime) { hint.hide() }
        if (function != null) {
            hint.addHintListener(object : HintListener {
                override fun hintHidden(event: EventObject) {
                    hint.removeHintListener(this)
                    function()
                }
            })
        }
        return hint
    }

    /**
     * For a HintLabel root, the hint text background is taken from the label. Otherwise the first
     * nested HintLabel's background is copied onto every ancestor up to and including the root,
     * and then used as the text background. With no label inside, the default hint border and
     * information colours are used.
     */
    private fun updateBackground(hint: HintHint, component: JComponent): HintHint {
        if (component is HintLabel) {
            hint.setTextBg(component.background)
            return hint
        }
        val foundComponent: HintLabel? = UIUtil.findComponentOfType(component, HintLabel::class.java)
        if (foundComponent != null) {
            var currentComponent: Component = foundComponent
            // Ends when the walk up the parents reaches the root component, which contains the
            // found label.
            while (true) {
                currentComponent = currentComponent.parent
                currentComponent.background = foundComponent.background
                if (currentComponent == component) {
                    hint.setTextBg(component.background)
                    return hint
                }
            }
        } else {
            hint.setBorderColor(HintUtil.getHintBorderColor())
            hint.setTextBg(HintUtil.getInformationColor())
            return hint
        }
    }

    /**
     * Each ActionButton found in the content tree is both disabled and made invisible.
     */
    private fun hideAllActionButtons(component: JComponent) {
        UIUtil.findComponentsOfType(component, ActionButton::class.java).forEach {
            it.isEnabled = false
            it.isVisible = false
        }
    }
}
