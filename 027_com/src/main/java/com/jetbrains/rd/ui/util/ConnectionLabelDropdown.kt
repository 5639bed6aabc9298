/*
 * Shows a toolbar widget that acts like a button: an icon, an optional status badge and a
 * host-name label with a drop-down triangle, all laid out in one row. It reads its text, icon,
 * description and status from the given Presentation at construction, then keeps them in step
 * through a property listener. Mouse presses and releases drive the rollover and pushed flags.
 * Those flags set the pop state, which in turn picks the painted background. A release over the
 * panel either opens the action's group as a popup or runs the action through the action manager.
 * Under the new UI, the child labels pass their mouse events to the panel so hover painting stays
 * right on the main toolbar.
 */
package com.jetbrains.rd.ui.util

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.ide.ui.UISettings
import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.KeyWithDefaultValue
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.getHeaderBackgroundColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.accessibility.ScreenReader
import java.awt.AWTEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

class ConnectionLabelDropdown(
    private val action: AnAction,
    private val place: String,
    private val presentation: Presentation,
) : JPanel(), ActionButtonComponent {

    /**
     * Tracks whether hostLabel is currently added to the panel. updateShowState only adds or
     * removes it when this flag changes, and getBackgroundColor paints no hover fill while the
     * label is hidden.
     */
    private var _shouldShow = true

    /**
     * The left inset is reused as outer padding: on the icon's left and on the host label's right.
     */
    private val newUiBorders = JBUI.CurrentTheme.MainToolbar.Dropdown.borderInsets()

    private val iconLabel: JLabel = object : JLabel(AllIcons.Debugger.Console) {
        init {
            border = JBUI.Borders.empty(0, JBUI.scale(5))
            if (ExperimentalUI.isNewUI()) {
                border = JBUI.Borders.empty(0, newUiBorders.left, 0, JBUI.scale(5))
            }
        }
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            fixHoveringOnMainToolbar(e)
        }
    }

    /**
     * Also backs the text and tooltipText properties. Its drop triangle icon is cleared while the
     * widget is disabled.
     */
    private val hostLabel: JLabel = object : JLabel("...") {
        init {
            if (!ExperimentalUI.isNewUI()) {
                font = JBUI.Fonts.toolbarFont().deriveFont(Font.BOLD)
            }
            horizontalTextPosition = SwingConstants.LEFT
            icon = AllIcons.General.LinkDropTriangle
            if (ExperimentalUI.isNewUI()) {
                border = JBUI.Borders.empty(0, JBUI.scale(5), 0, newUiBorders.left)
                foreground = JBColor.namedColor("MainToolbar.Dropdown.foreground", JBColor.foreground())
            } else {
                border = JBUI.Borders.empty(0, JBUI.scale(5))
            }
        }
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            fixHoveringOnMainToolbar(e)
        }
    }

    /**
     * Sits between the icon and the host label. It stays hidden until a non-Normal status kind
     * arrives.
     */
    private val statusLabel: StatusLabel = object : StatusLabel() {
        override fun processMouseEvent(e: MouseEvent) {
            super.processMouseEvent(e)
            fixHoveringOnMainToolbar(e)
        }
    }

    private val look: ActionButtonLook = ActionButtonLook.SYSTEM_LOOK

    private var myRollover: Boolean = false
    private var myMouseDown: Boolean = false

    private var text: String
        get() = hostLabel.text
        set(value) {
            hostLabel.text = value
        }

    private var tooltipText: String?
        get() = hostLabel.toolTipText
        set(value) {
            updateToolTipText(value)
        }

    /**
     * The default value pairs the Normal kind with empty text, which keeps the status label
     * hidden.
     */
    companion object {
        @JvmStatic
        val STATUS_KEY: KeyWithDefaultValue<StatusLabelUpdate> =
            KeyWithDefaultValue.create("UnattendedHostMenuStatus", StatusLabelUpdate(StatusLabelKind.Normal, ""))
    }

    /**
     * The Presentation's current values are copied first, and the listener only covers later
     * changes. A null new text or icon is ignored and the old one stays, but a null description
     * clears the tooltip.
     */
    init {
        layout = BoxLayout(this, BoxLayout.X_AXIS)
        isOpaque = false
        border = BorderFactory.createEmptyBorder()
        if (ExperimentalUI.isNewUI()) {
            border = JBUI.Borders.emptyTop(3)
        }
        background = JBColor.PanelBackground
        isFocusable = ScreenReader.isActive()
        enableEvents(AWTEvent.MOUSE_EVENT_MASK)
        presentation.text?.let { text = it }
        iconLabel.icon = presentation.icon
        presentation.getClientProperty(STATUS_KEY)?.let { (kind, content) -> statusLabel.updateStatus(kind, content) }
        presentation.addPropertyChangeListener { e ->
            when (e.propertyName) {
                Presentation.PROP_TEXT -> (e.newValue as? String)?.let { text = it }
                Presentation.PROP_DESCRIPTION -> tooltipText = e.newValue as? String
                Presentation.PROP_ICON -> (e.newValue as? Icon)?.let { iconLabel.icon = it }
                // Status updates arrive as property events whose name is the key's string form,
                // not one of the Presentation PROP constants.
                STATUS_KEY.toString() -> (e.newValue as? StatusLabelUpdate)?.let { (kind, content) -> statusLabel.updateStatus(kind, content) }
            }
        }
        // Nothing is hovered or pressed yet, so this resolves to the named dropdown background
        // unless the panel already owns focus.
        background = getBackgroundColor()
        add(iconLabel)
        add(statusLabel)
        add(hostLabel)
    }

    // Forwards mouse events from the child labels to the panel so hover state works on the main toolbar.
    private fun fixHoveringOnMainToolbar(e: MouseEvent) {
        // Only the exact place string "MainToolbar" turns on forwarding; in any other place,
        // events on the child labels stay with the children.
        if (place == "MainToolbar") {
            processMouseEvent(e)
        }
    }

    /**
     * Hiding the triangle while disabled signals that no drop-down will open; performAction also
     * returns early in that state.
     */
    fun updateEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        hostLabel.icon = if (isEnabled) {
            AllIcons.General.LinkDropTriangle
        } else {
            null
        }
    }

    /**
     * Because hostLabel is always the last child, re-adding it with add() puts it back in its
     * original position after the status label.
     */
    fun updateShowState(shouldShow: Boolean) {
        if (!shouldShow && _shouldShow) {
            remove(hostLabel)
        } else if (shouldShow && !_shouldShow) {
            add(hostLabel)
        }
        _shouldShow = shouldShow
    }

    override fun paintComponent(g: Graphics) {
        if (!ExperimentalUI.isNewUI()) {
            look.paintBackground(g, this)
        } else {
            paintBackgroundNewUi(g)
        }
    }

    private fun paintBackgroundNewUi(g: Graphics) {
        // NORMAL paints nothing, so the panel stays transparent. POPPED and PUSHED use the header
        // hover colour, and SELECTED uses the named dropdown background.
        if (getPopState() == ActionButtonComponent.NORMAL) return

        val rect = Rectangle(size)
        // A null colour, returned while the host label is hidden, skips painting.
        val color = getBackgroundColor() ?: return
        // A copy of the graphics is used so the rendering hints and colour don't leak into the
        // caller's context. It is disposed in finally.
        val g2 = g.create() as Graphics2D

        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)
            val arc = JBUI.CurrentTheme.MainToolbar.Button.hoverArc().float
            g2.color = color
            g2.fill(RoundRectangle2D.Float(rect.x.toFloat(), rect.y.toFloat(), rect.width.toFloat(), rect.height.toFloat(), arc, arc))
        } finally {
            g2.dispose()
        }
    }

    override fun updateUI() {
        if (!ExperimentalUI.isNewUI()) {
            // JPanel's constructor calls updateUI before this class's fields are initialised, so
            // look can still be null on that first call.
            look?.updateUI()
        } else {
            super.updateUI()
        }
    }

    private fun updateToolTipText(description: String?) {
        if (!UISettings.isIdeHelpTooltipEnabled()) {
            toolTipText = description
            return
        }
        HelpTooltip.dispose(this)
        if (!description.isNullOrEmpty()) {
            HelpTooltip().setDescription(description).installOn(this)
        }
    }

    /**
     * Right-button events and Meta-modified clicks are ignored for press handling. In AWT,
     * isMetaDown is also true for right-button events.
     */
    private fun checkSkipPressForEvent(e: MouseEvent): Boolean = e.isMetaDown || e.button != MouseEvent.BUTTON1

    /**
     * Does nothing while disabled. An ActionGroup opens as a popup under the panel. Any other
     * action runs through performWithActionCallbacks so the usual before and after callbacks fire,
     * and only a performed result records toolbar click statistics and asks the enclosing toolbar,
     * if any, to refresh its actions.
     */
    private fun performAction(e: MouseEvent) {
        if (!isEnabled) {
            return
        }
        val dataContext = DataManager.getInstance().getDataContext(this)
        if (action is ActionGroup) {
            JBPopupFactory.getInstance().createActionGroupPopup(null,
                action,
                dataContext,
                null,
                true,
                ActionPlaces.getActionGroupPopupPlace(place)).showUnderneathOf(this)
        } else {
            val event = AnActionEvent.createEvent(dataContext, presentation, place, ActionUiKind.TOOLBAR, e)
            val result = (event.actionManager as ActionManagerEx).performWithActionCallbacks(action, event) {
                actionPerformed(event)
            }
            if (result.isPerformed) {
                if (event.inputEvent is MouseEvent) {
                    ToolbarClicksCollector.record(action, place, e, event.dataContext)
                }
                val toolbar = ActionToolbar.findToolbarBy(this)
                toolbar?.updateActionsAsync()
            }
        }
    }

    private fun actionPerformed(event: AnActionEvent) {
        HelpTooltip.hide(this)
        action.actionPerformed(event)
    }

    /**
     * Events a parent listener already consumed are ignored. The action runs on release only while
     * myRollover is still true, so pressing, dragging off and releasing cancels the click. Enter
     * and exit update hover even while disabled, but getPopState ignores them then.
     */
    override fun processMouseEvent(e: MouseEvent) {
        super.processMouseEvent(e)
        if (e.isConsumed) {
            return
        }
        val skipPress = checkSkipPressForEvent(e)
        when (e.id) {
            MouseEvent.MOUSE_PRESSED -> {
                if (skipPress || !isEnabled) return
                myMouseDown = true
                repaint()
            }
            MouseEvent.MOUSE_RELEASED -> {
                if (skipPress || !isEnabled) return
                myMouseDown = false
                if (myRollover) performAction(e)
                repaint()
            }
            MouseEvent.MOUSE_ENTERED -> {
                myRollover = true
                repaint()
            }
            MouseEvent.MOUSE_EXITED -> {
                myRollover = false
                repaint()
            }
        }
    }

    /**
     * The width follows the laid-out children, while the height is pinned to the toolbar's default
     * minimum button height so the widget lines up with ordinary toolbar buttons.
     */
    override fun getPreferredSize(): Dimension {
        return Dimension(super.getPreferredSize().width, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
    }

    /**
     * Priority runs top to bottom. Hovered and pressed while enabled gives PUSHED, hovered alone
     * gives POPPED, focus without hover gives SELECTED, and anything else is NORMAL.
     */
    override fun getPopState(): Int {
        return when {
            myRollover && myMouseDown && isEnabled -> ActionButtonComponent.PUSHED
            myRollover && isEnabled -> ActionButtonComponent.POPPED
            isFocusOwner -> ActionButtonComponent.SELECTED
            else -> ActionButtonComponent.NORMAL
        }
    }

    private fun getBackgroundColor(): Color? {
        return when(getPopState()) {
            ActionButtonComponent.PUSHED, ActionButtonComponent.POPPED -> {
                // getPopState is evaluated again here. With a hidden host label, the hover states
                // return null, which paintBackgroundNewUi treats as "don't paint".
                if (!_shouldShow) null
                else getHeaderBackgroundColor(this, getPopState())
            }
            else -> JBColor.namedColor("MainToolbar.Dropdown.background", JBColor.foreground())
        }
    }
}
