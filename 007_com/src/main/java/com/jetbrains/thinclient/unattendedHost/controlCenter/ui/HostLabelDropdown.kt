/*
 * Shows an action as a toolbar widget made of an icon, a status label and a shortened host text,
 * and runs the action when it is clicked. The widget copies its text, icon and status from the
 * action's Presentation at construction, and a property listener keeps them in step after that.
 * Mouse press, release, enter and exit set two flags. Together with the enabled state, those flags
 * give the pop state, which decides the background colour and how it is painted. A release while
 * the pointer is still over the widget runs the action through ActionUtil and then refreshes the
 * owning toolbar. Property names, the place being checked, the registry key and the colour name
 * come from a companion table, each decoded on its first use and then cached by slot.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.HelpTooltip
import com.intellij.internal.statistic.collectors.fus.ui.persistence.ToolbarClicksCollector
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionButtonLook
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.impl.customFrameDecorations.header.toolbar.getHeaderBackgroundColor
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.accessibility.ScreenReader
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusLabelUpdate
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction
import java.awt.AWTEvent
import java.awt.Color
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle
import java.awt.RenderingHints
import java.awt.event.MouseEvent
import java.awt.geom.RoundRectangle2D
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

class HostLabelDropdown(
  private val action: AnAction,
  private val place: String,
  private val presentation: Presentation,
  ) : JPanel(), ActionButtonComponent {

  /**
   * Tracks whether hostLabel is currently a child, so updateShowState adds or removes it only
   * once. It also makes getBackgroundColor return null in hovered states while the host text is
   * hidden.
   */
  private var _shouldShow = true

  private val newUiBorders: Insets = JBUI.CurrentTheme.MainToolbar.Dropdown.borderInsets()

  /**
   * Each child label passes its mouse events on to the panel's own handler, so that hovering or
   * clicking over a child can still drive the panel's rollover and press state.
   */
  private val iconLabel = object : JLabel(AllIcons.Debugger.Console) {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  private val hostLabel = object : JLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  private val statusLabel = object : StatusLabel() {
    override fun processMouseEvent(e: MouseEvent) {
      super.processMouseEvent(e)
      fixHoveringOnMainToolbar(e)
    }
  }

  // May still be null while the JPanel constructor calls updateUI()
  private val look = ActionButtonLook.SYSTEM_LOOK

  /**
   * myRollover is set on enter and cleared on exit. myMouseDown is true between a left press and
   * its release. With isEnabled they are the only inputs to getPopState besides focus.
   */
  private var myRollover = false
  private var myMouseDown = false

  init {
    layout = BoxLayout(this, BoxLayout.X_AXIS)
    isOpaque = false
    border = BorderFactory.createEmptyBorder()
    // In the new UI the empty border is replaced by a 3-pixel top inset.
    if (ExperimentalUI.isNewUI()) {
      border = JBUI.Borders.emptyTop(3)
    }
    background = JBColor.PanelBackground

    // Focus is allowed only while a screen reader is active, and focus is what yields the SELECTED
    // pop state.
    this.isFocusable = ScreenReader.isActive()

    // Enabling mouse events makes processMouseEvent receive them even when no mouse listener is
    // registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK)


    // The text is applied only when present, because setText takes a non-null string.
    if (presentation.text != null) {
      setText(presentation.text)
    }

    iconLabel.icon = presentation.icon

    (presentation.getClientProperty(UnattendedHostMenuLabelAction.STATUS_KEY) as StatusLabelUpdate?)?.let { (severity, errorMessage) ->
      statusLabel.updateStatus(severity, errorMessage)
    }

    // Text changes go through setText, so truncation and the tooltip stay current. A new value of
    // an unexpected type is ignored by the safe casts, and other property names fall through the
    // when.
    presentation.addPropertyChangeListener { evt ->
      when (evt.propertyName) {
        decodeString(-1066034361, 1066022550, 116027475490564L.toInt()) -> (evt.newValue as? String)?.let { newText -> this.setText(newText) }
        decodeString(-1066034364, 1066036591, 116027475490564L.toInt()) -> (evt.newValue as? Icon)?.let { newIcon -> iconLabel.icon = newIcon }
        UnattendedHostMenuLabelAction.STATUS_KEY.toString() -> {
          (evt.newValue as? StatusLabelUpdate)?.let { (severity, errorMessage) ->
            statusLabel.updateStatus(severity, errorMessage)
          }
        }
      }
    }

    // At construction the widget is neither hovered nor focused, so this takes the named-colour
    // branch of getBackgroundColor.
    this.setBackground(getBackgroundColor())
    // The children are laid out left to right in this order. updateShowState re-adds hostLabel at
    // the end, so it stays last.
    add(iconLabel)
    add(statusLabel)
    add(hostLabel)
  }

  /**
   * Returns the shortened text shown on screen, not the full value passed to setText.
   */
  fun getText(): String = hostLabel.text

  fun setText(value: @NlsActions.ActionText String) {
    updateToolTipText(value);

    // The tooltip gets the full text, while the label keeps at most 22 characters plus an
    // ellipsis. For example, a 30-character name shows its first 22 characters.
    hostLabel.setText(StringUtil.first(value, 22, true))
  }

  /**
   * Forwarding happens only for one decoded place value. Elsewhere, child events stay with the
   * child. The event is passed on unchanged, with the child as its source.
   */
  private fun fixHoveringOnMainToolbar(e: MouseEvent) {
    if (place != decodeString(807965350, -807968615, 62793229860591L.toInt())) return
    processMouseEvent(e)
  }

  /**
   * The update is idempotent: repeated calls with the same value neither add a second hostLabel
   * nor remove one that is absent.
   */
  fun updateShowState(shouldShow: Boolean) {
    if (shouldShow) {
      if (!_shouldShow) {
        add(hostLabel)
      }
    }
    else {
      if (_shouldShow) {
        remove(hostLabel)
      }
    }
    _shouldShow = shouldShow
  }

  override fun paintComponent(g: Graphics) {
    if (ExperimentalUI.isNewUI()) {
      paintBackgroundNewUi(g)
    }
    else {
      look.paintBackground(g, this)
    }
  }

  /**
   * Nothing is drawn in the NORMAL state. Otherwise the whole widget is filled with a rounded
   * rectangle using the theme's hover arc. Drawing on a copy of the Graphics keeps the rendering
   * hints from leaking, and the copy is disposed in finally.
   */
  private fun paintBackgroundNewUi(g: Graphics) {
    val popState = getPopState()
    if (popState == NORMAL) return
    val clipBounds: Rectangle = Rectangle(getSize())
    // A null colour, returned in hover states while the host text is hidden, skips painting
    // entirely.
    val color: Color = getBackgroundColor() ?: return
    val g2d = g.create() as Graphics2D
    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE)
      val arc: Float = JBUI.CurrentTheme.MainToolbar.Button.hoverArc().float
      g2d.color = color
      g2d.fill(
        RoundRectangle2D.Float(
          clipBounds.x.toFloat(),
          clipBounds.y.toFloat(),
          clipBounds.width.toFloat(),
          clipBounds.height.toFloat(),
          arc, arc
        )
      )
    }
    finally {
      g2d.dispose()
    }
  }

  /**
   * The new UI uses the normal Swing update. The old UI only refreshes the button look.
   */
  override fun updateUI() {
    if (ExperimentalUI.isNewUI()) {
      super.updateUI()
    }
    else {
      look?.updateUI()
    }
  }

  /**
   * When the registry flag is off, a plain Swing tooltip is set. When it is on, any earlier
   * HelpTooltip is removed and a new one is installed only for text longer than 19 characters. For
   * example, a 15-character name gets no tooltip, while a 25-character name gets one.
   */
  private fun updateToolTipText(@Nls description: String) {
    if (!Registry.`is`(decodeString(1537019282, 1537018152, 39944732893653L.toInt()))) {
      toolTipText = description
      return
    }
    HelpTooltip.dispose(this as JComponent)
    if (description.length <= 19) return
    if (!StringUtil.isNotEmpty(description)) return
    HelpTooltip().setDescription(description).installOn(this as JComponent)
  }

  /**
   * Check whether or not this event should be ignored for getting button press for specific mouse event.
   */
  private fun checkSkipPressForEvent(e: MouseEvent): Boolean =
    when {
      e.isMetaDown -> true  // Ignore right mouse button.
      else -> (e.button != MouseEvent.BUTTON1)
    }

  /**
   * The update step runs first. The action is skipped if that check fails or if this panel is
   * disabled. After the action runs, the click is recorded for statistics, and the toolbar is
   * updated at once so the presentation reflects any change the action made.
   */
  private fun performAction(e: MouseEvent) {
    val event = AnActionEvent.createFromInputEvent(e, place, presentation, DataManager.getInstance().getDataContext(this), false, true)
    if (!ActionUtil.lastUpdateAndCheckDumb(action, event, false) || !isEnabled) {
      return
    }
    ActionUtil.performDumbAwareWithCallbacks(action, event) {
      actionPerformed(event)
    }
    if (event.inputEvent is MouseEvent) {
      ToolbarClicksCollector.record(action, place, e, event.dataContext)
    }
    ActionToolbar.findToolbarBy(this)?.updateActionsImmediately()
  }

  /**
   * The tooltip is hidden first so that it does not stay on screen over whatever the action opens.
   */
  private fun actionPerformed(event: AnActionEvent) {
    HelpTooltip.hide(this)
    action.actionPerformed(event)
  }

  /**
   * A press only marks the button as down. The action fires on release, and only if the pointer is
   * still over the widget, so pressing and then dragging off cancels it. Enter and exit ignore
   * which button is involved. Consumed events are left alone.
   */
  override fun processMouseEvent(e: MouseEvent) {
    super.processMouseEvent(e)
    if (e.isConsumed()) return //already handled
    val skipPress = checkSkipPressForEvent(e)
    when (e.id) {
      MouseEvent.MOUSE_PRESSED -> {
        if (skipPress) return
        if (!isEnabled()) return
        myMouseDown = true
        repaint()
      }
      MouseEvent.MOUSE_RELEASED -> {
        if (skipPress) return
        if (!isEnabled()) return
        myMouseDown = false
        if (myRollover) {
          performAction(e)
        }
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
      else -> {}
    }
  }

  /**
   * The width follows the layout of the children, while the height is pinned to the toolbar's
   * minimum button height.
   */
  override fun getPreferredSize(): Dimension {
    return Dimension(super.getPreferredSize().width, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE.height)
  }

  /**
   * Precedence is PUSHED, then POPPED, then SELECTED, then NORMAL. For example, hovered with the
   * left button held gives PUSHED, and hovered alone gives POPPED. Both require the widget to be
   * enabled.
   */
  override fun getPopState(): Int {
    val rollover = myRollover && myMouseDown && isEnabled()
    return if (rollover) PUSHED else if (myRollover && isEnabled()) POPPED else if (this.isFocusOwner()) SELECTED else NORMAL
  }

  /**
   * States other than hover and press use a theme colour looked up by decoded name, with the
   * foreground colour as fallback. Hover and press use the header background for the current pop
   * state, or null while the host text is hidden.
   */
  private fun getBackgroundColor() : Color? {
    val popState = getPopState()
    if (popState != POPPED && popState != PUSHED) {
      return JBColor.namedColor(decodeString(1497053800, 1497061784, 11348800656941L.toInt()), JBColor.foreground()) as Color
    }
    if (!_shouldShow) {
      return null
    }
    return getHeaderBackgroundColor(this, getPopState())
  }

  companion object {
    // Strings are kept encoded and decoded on first use
    private val stringTable: Array<String?> = readStringTable()
    /**
     * Holds one decoded string per table slot. It starts empty and is filled lazily by
     * decodeString.
     */
    private val stringCache: Array<String?> = arrayOfNulls(17)

    /**
     * Each (data, mask) pair is cut into chunks that fill consecutive table slots. The first chunk
     * is 6 characters long. Every later chunk is preceded by one character whose code gives that
     * chunk's length.
     */
    private fun readStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(17)
      var count = 0
      for ((data, mask) in listOf("" to 104, "" to 88)) {
        var position = 0
        var chunkLength = 6
        while (true) {
          table[count++] = unmaskChunk(data.substring(position, position + chunkLength), mask)
          position += chunkLength
          if (position >= data.length) break
          chunkLength = data[position].code
          position++
        }
      }
      return table
    }

    /**
     * Each character is XORed with the mask combined with a salt. The salt cycles through seven
     * values by position, so characters 0 and 7 share a salt. The result is interned.
     */
    private fun unmaskChunk(chunk: String, mask: Int): String {
      val chars = chunk.toCharArray()
      for (index in chars.indices) {
        val salt = when (index % 7) {
          0 -> 23
          1 -> 76
          2 -> 48
          3 -> 10
          4 -> 15
          5 -> 89
          else -> 2
        }
        chars[index] = (chars[index].code xor (mask xor salt)).toChar()
      }
      return String(chars).intern()
    }

    /**
     * The slot is the low 16 bits of index, key and a constant XORed together. On first use, the
     * first character is passed through substitute to get a shift. Two running byte keys are then
     * formed from the low and second bytes of seed XOR key, each reduced by the shift and wrapped
     * into 0..255. Even positions use one key and odd positions the other. After each character,
     * that key is rotated right by three bits within the byte and XORed with the decoded
     * character.
     */
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      val slot = (index xor key xor 0x6c4e) and 0xffff
      if (stringCache[slot] == null) {
        val chars = stringTable[slot]!!.toCharArray()
        val shift = substitute(chars[0].code and 0xff)
        val mixed = seed xor key
        var even = (mixed and 0xff) - shift
        if (even < 0) {
          even += 256
        }
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0) {
          odd += 256
        }
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor even).toChar()
            even = (((even ushr 3) or (even shl 5)) xor chars[position].code) and 0xff
          }
          else {
            chars[position] = (chars[position].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[position].code) and 0xff
          }
        }
        stringCache[slot] = String(chars).intern()
      }
      return stringCache[slot]!!
    }

    /**
     * Maps each value 0..254 through a fixed table and sends anything else to the final branch.
     * Because callers mask to 0..255, only 255 reaches that branch.
     */
    private fun substitute(value: Int): Int =
      when (value) {
        0 -> 186
        1 -> 67
        2 -> 124
        3 -> 60
        4 -> 218
        5 -> 46
        6 -> 228
        7 -> 132
        8 -> 183
        9 -> 4
        10 -> 43
        11 -> 75
        12 -> 68
        13 -> 24
        14 -> 189
        15 -> 63
        16 -> 112
        17 -> 166
        18 -> 82
        19 -> 231
        20 -> 107
        21 -> 87
        22 -> 130
        23 -> 21
        24 -> 116
        25 -> 9
        26 -> 248
        27 -> 163
        28 -> 131
        29 -> 40
        30 -> 12
        31 -> 158
        32 -> 47
        33 -> 99
        34 -> 115
        35 -> 217
        36 -> 120
        37 -> 110
        38 -> 185
        39 -> 129
        40 -> 168
        41 -> 30
        42 -> 1
        43 -> 169
        44 -> 180
        45 -> 35
        46 -> 243
        47 -> 37
        48 -> 62
        49 -> 51
        50 -> 77
        51 -> 202
        52 -> 245
        53 -> 193
        54 -> 205
        55 -> 213
        56 -> 174
        57 -> 25
        58 -> 227
        59 -> 232
        60 -> 175
        61 -> 204
        62 -> 96
        63 -> 32
        64 -> 170
        65 -> 0
        66 -> 78
        67 -> 26
        68 -> 59
        69 -> 147
        70 -> 85
        71 -> 156
        72 -> 255
        73 -> 101
        74 -> 252
        75 -> 114
        76 -> 52
        77 -> 41
        78 -> 57
        79 -> 113
        80 -> 127
        81 -> 88
        82 -> 203
        83 -> 171
        84 -> 3
        85 -> 181
        86 -> 161
        87 -> 44
        88 -> 7
        89 -> 199
        90 -> 165
        91 -> 15
        92 -> 2
        93 -> 89
        94 -> 192
        95 -> 198
        96 -> 195
        97 -> 136
        98 -> 142
        99 -> 23
        100 -> 211
        101 -> 239
        102 -> 212
        103 -> 102
        104 -> 155
        105 -> 241
        106 -> 34
        107 -> 219
        108 -> 14
        109 -> 191
        110 -> 128
        111 -> 126
        112 -> 237
        113 -> 167
        114 -> 6
        115 -> 226
        116 -> 31
        117 -> 157
        118 -> 254
        119 -> 123
        120 -> 138
        121 -> 8
        122 -> 214
        123 -> 104
        124 -> 221
        125 -> 20
        126 -> 125
        127 -> 79
        128 -> 13
        129 -> 27
        130 -> 55
        131 -> 69
        132 -> 184
        133 -> 206
        134 -> 98
        135 -> 70
        136 -> 121
        137 -> 153
        138 -> 119
        139 -> 210
        140 -> 197
        141 -> 71
        142 -> 233
        143 -> 95
        144 -> 42
        145 -> 76
        146 -> 92
        147 -> 159
        148 -> 72
        149 -> 45
        150 -> 103
        151 -> 74
        152 -> 253
        153 -> 83
        154 -> 66
        155 -> 162
        156 -> 229
        157 -> 29
        158 -> 247
        159 -> 154
        160 -> 216
        161 -> 238
        162 -> 188
        163 -> 196
        164 -> 143
        165 -> 164
        166 -> 236
        167 -> 220
        168 -> 19
        169 -> 208
        170 -> 249
        171 -> 182
        172 -> 56
        173 -> 160
        174 -> 235
        175 -> 61
        176 -> 97
        177 -> 222
        178 -> 209
        179 -> 190
        180 -> 234
        181 -> 178
        182 -> 81
        183 -> 141
        184 -> 86
        185 -> 246
        186 -> 200
        187 -> 28
        188 -> 53
        189 -> 105
        190 -> 16
        191 -> 201
        192 -> 194
        193 -> 207
        194 -> 146
        195 -> 111
        196 -> 223
        197 -> 250
        198 -> 230
        199 -> 139
        200 -> 177
        201 -> 140
        202 -> 58
        203 -> 38
        204 -> 150
        205 -> 224
        206 -> 215
        207 -> 10
        208 -> 179
        209 -> 48
        210 -> 122
        211 -> 84
        212 -> 64
        213 -> 94
        214 -> 91
        215 -> 109
        216 -> 117
        217 -> 17
        218 -> 145
        219 -> 108
        220 -> 152
        221 -> 225
        222 -> 240
        223 -> 90
        224 -> 33
        225 -> 151
        226 -> 50
        227 -> 149
        228 -> 135
        229 -> 242
        230 -> 244
        231 -> 137
        232 -> 100
        233 -> 172
        234 -> 148
        235 -> 39
        236 -> 5
        237 -> 173
        238 -> 176
        239 -> 49
        240 -> 22
        241 -> 11
        242 -> 80
        243 -> 73
        244 -> 187
        245 -> 54
        246 -> 18
        247 -> 144
        248 -> 251
        249 -> 133
        250 -> 106
        251 -> 36
        252 -> 134
        253 -> 93
        254 -> 65
        else -> 118
      }
  }
}
