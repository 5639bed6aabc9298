/*
 * Shows a warning banner in the header of tool windows that BackendToolWindowModeProvider reports
 * as unsupported, but only while the project has followers. The constructor wires three triggers:
 * a tool-window-shown listener adds a banner to each unsupported window as it appears, a followers
 * listener adds banners to all unsupported windows or removes them when the follower set turns
 * non-empty or empty, and a session-disabled handler clears the per-window dismissal marker KEY.
 * addNotification and removeNotification share the decorator's header slot and KEY, and recognise
 * their own banner by the MyNotification type. The message keys for the banner text come from
 * decodeString, which decodes and caches entries of a string table.
 */
package com.jetbrains.rdserver.toolWindow

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ClientProperty
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.whenFalse
import com.jetbrains.rdserver.CodeWithMePluginBundle

internal class BackendToolwindowUnsupportedNotificationTracker(val project: Project) {
  companion object {
    // Strings are stored encrypted; this table holds them after the first decoding pass
    private val encryptedStrings: Array<String> = Array(7) { "" }.also { table ->
      var count = 0
      // Each source is cut into segments: the first has the given length, and each later segment's
      // length is the character just before it. Every segment becomes one table entry, and count
      // runs across both sources into the seven slots.
      for ((source, firstLength, mask) in arrayOf(Triple("", 7, 32), Triple("", 30, 22))) {
        var length = firstLength
        var position = -1
        while (true) {
          position++
          val chars = source.substring(position, position + length).toCharArray()
          for (j in chars.indices) {
            // The key depends on the source's mask and on positionKey(j % 7), so it repeats every
            // seven characters.
            chars[j] = (chars[j].code xor (mask xor positionKey(j % 7))).toChar()
          }
          table[count++] = String(chars).intern()
          position += length
          if (position >= source.length) {
            break
          }
          // The length character is skipped by the increment at the top of the loop, so the next
          // segment starts just after it.
          length = source[position].code
        }
      }
    }

    /**
     * Lazily filled cache with one slot per entry of encryptedStrings.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(7)

    /**
     * Marks a decorator whose banner the user closed. The close action sets it, addNotification
     * checks it, and the session-disabled handler removes it.
     */
    public val KEY: Key<Boolean> = Key.create<Boolean>(
      decodeString(-1685429130 - 52722, -1685429130 - 38555, 120316604337165L.toInt())
    )

    // Decodes an entry of the encrypted table once and caches the result
    private fun decodeString(index: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of index xor salt xor the constant are kept, and the result must fall
      // in 0..6 to index the seven-entry tables.
      val slot = (index xor salt xor 0xffffda8c.toInt()) and 0xffff
      // Only the slot is checked, so once an entry is cached, later calls with the same slot
      // return it whatever seed they pass.
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot].toCharArray()
        // The shift comes from keyShift applied to the low byte of the entry's first character.
        val shift = keyShift(chars[0].code and 0xff)
        val mixed = seed xor salt
        // Two byte keys are taken from seed xor salt. With a low byte of 10 and a shift of 30 the
        // result is -20, which wraps to 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys, so each key chain advances only on its own
        // parity.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3 and mixes in the character just decoded, so every
            // character depends on all earlier ones of the same parity.
            evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }

    /**
     * Callers pass j % 7, so the else branch covers position 6.
     */
    private fun positionKey(position: Int): Int {
      return when (position) {
        0 -> 47
        1 -> 122
        2 -> 78
        3 -> 75
        4 -> 46
        5 -> 29
        else -> 57
      }
    }

    /**
     * Maps a byte value to a byte-sized shift for decodeString. Inputs above 254 fall into the
     * else branch.
     */
    private fun keyShift(value: Int): Int {
      return when (value) {
        0 -> 147
        1 -> 214
        2 -> 254
        3 -> 180
        4 -> 17
        5 -> 235
        6 -> 187
        7 -> 12
        8 -> 153
        9 -> 16
        10 -> 133
        11 -> 189
        12 -> 192
        13 -> 32
        14 -> 85
        15 -> 238
        16 -> 35
        17 -> 78
        18 -> 224
        19 -> 59
        20 -> 2
        21 -> 55
        22 -> 217
        23 -> 41
        24 -> 124
        25 -> 73
        26 -> 38
        27 -> 209
        28 -> 7
        29 -> 131
        30 -> 183
        31 -> 157
        32 -> 60
        33 -> 148
        34 -> 204
        35 -> 118
        36 -> 208
        37 -> 211
        38 -> 42
        39 -> 40
        40 -> 22
        41 -> 151
        42 -> 83
        43 -> 27
        44 -> 170
        45 -> 8
        46 -> 39
        47 -> 33
        48 -> 206
        49 -> 96
        50 -> 100
        51 -> 175
        52 -> 190
        53 -> 228
        54 -> 25
        55 -> 233
        56 -> 173
        57 -> 196
        58 -> 223
        59 -> 146
        60 -> 154
        61 -> 105
        62 -> 226
        63 -> 37
        64 -> 184
        65 -> 150
        66 -> 139
        67 -> 14
        68 -> 121
        69 -> 112
        70 -> 200
        71 -> 94
        72 -> 123
        73 -> 207
        74 -> 177
        75 -> 161
        76 -> 193
        77 -> 130
        78 -> 210
        79 -> 31
        80 -> 6
        81 -> 212
        82 -> 56
        83 -> 221
        84 -> 185
        85 -> 172
        86 -> 158
        87 -> 245
        88 -> 79
        89 -> 18
        90 -> 28
        91 -> 253
        92 -> 70
        93 -> 64
        94 -> 191
        95 -> 202
        96 -> 93
        97 -> 164
        98 -> 104
        99 -> 198
        100 -> 182
        101 -> 115
        102 -> 108
        103 -> 136
        104 -> 75
        105 -> 159
        106 -> 43
        107 -> 174
        108 -> 138
        109 -> 26
        110 -> 213
        111 -> 194
        112 -> 29
        113 -> 88
        114 -> 103
        115 -> 15
        116 -> 186
        117 -> 76
        118 -> 46
        119 -> 10
        120 -> 247
        121 -> 236
        122 -> 243
        123 -> 1
        124 -> 110
        125 -> 111
        126 -> 0
        127 -> 249
        128 -> 98
        129 -> 252
        130 -> 145
        131 -> 203
        132 -> 152
        133 -> 52
        134 -> 188
        135 -> 179
        136 -> 114
        137 -> 34
        138 -> 250
        139 -> 113
        140 -> 51
        141 -> 122
        142 -> 225
        143 -> 47
        144 -> 127
        145 -> 72
        146 -> 215
        147 -> 255
        148 -> 251
        149 -> 231
        150 -> 69
        151 -> 240
        152 -> 128
        153 -> 68
        154 -> 116
        155 -> 132
        156 -> 232
        157 -> 117
        158 -> 49
        159 -> 89
        160 -> 176
        161 -> 106
        162 -> 156
        163 -> 36
        164 -> 92
        165 -> 168
        166 -> 81
        167 -> 80
        168 -> 11
        169 -> 201
        170 -> 4
        171 -> 126
        172 -> 140
        173 -> 101
        174 -> 195
        175 -> 120
        176 -> 163
        177 -> 160
        178 -> 62
        179 -> 242
        180 -> 199
        181 -> 149
        182 -> 244
        183 -> 48
        184 -> 91
        185 -> 19
        186 -> 155
        187 -> 229
        188 -> 71
        189 -> 237
        190 -> 65
        191 -> 24
        192 -> 102
        193 -> 171
        194 -> 162
        195 -> 166
        196 -> 220
        197 -> 5
        198 -> 167
        199 -> 218
        200 -> 66
        201 -> 54
        202 -> 109
        203 -> 21
        204 -> 57
        205 -> 23
        206 -> 141
        207 -> 67
        208 -> 87
        209 -> 222
        210 -> 142
        211 -> 178
        212 -> 53
        213 -> 227
        214 -> 13
        215 -> 137
        216 -> 241
        217 -> 77
        218 -> 82
        219 -> 205
        220 -> 246
        221 -> 216
        222 -> 99
        223 -> 197
        224 -> 143
        225 -> 107
        226 -> 30
        227 -> 86
        228 -> 58
        229 -> 119
        230 -> 239
        231 -> 248
        232 -> 165
        233 -> 44
        234 -> 234
        235 -> 61
        236 -> 3
        237 -> 125
        238 -> 129
        239 -> 90
        240 -> 63
        241 -> 134
        242 -> 181
        243 -> 84
        244 -> 135
        245 -> 45
        246 -> 9
        247 -> 230
        248 -> 97
        249 -> 169
        250 -> 219
        251 -> 50
        252 -> 95
        253 -> 74
        254 -> 20
        else -> 144
      }
    }
  }

  init {
    val listenerConnection = project.messageBus.connect()
    // With `!!`, construction throws if the local client has no session for this project. The
    // session is captured once and used for every mode lookup.
    val clientProjectSession = ClientSessionsManager.getProjectSession(
      project,
      ClientId.getLocalId()
    )!!
    listenerConnection.subscribe(ToolWindowManagerListener.TOPIC, object : ToolWindowManagerListener {
      override fun toolWindowShown(toolWindow: ToolWindow) {
        // Windows shown while nobody follows get no banner, and the followers listener adds
        // banners later if followers arrive.
        if (!hasFollowers()) {
          return
        }
        
        val toolWindowMode = BackendToolWindowModeProvider.getBackendToolWindowMode(toolWindow.getId(), clientProjectSession)
        if (toolWindowMode.isUnsupported) {
          addNotification(toolWindow)
        }
      }
    })

    // Records whether banners are currently placed, so the handler acts only when the follower set
    // switches between empty and non-empty. For example, if followers go from 0 to 1 to 2, the
    // first change adds banners and sets the flag, and the second returns early.
    var flag = false
    UserManager.getInstance(project).followers.advise(project.lifetime) { event ->
      if (!hasFollowers()) {
        if (!flag) {
          return@advise
        }
        flag = false
        val toolWindowManager = ToolWindowManager.getInstance(project)

        // Walks every registered id. Windows whose content is not yet created are skipped inside
        // removeNotification.
        for (id in toolWindowManager.toolWindowIds) {
          val toolWindow = toolWindowManager.getToolWindow(id)
          if (toolWindow == null) {
            continue
          }
          removeNotification(toolWindow)
        }
      }
      else {
        if (flag) {
          return@advise
        }
        flag = true
        val toolWindowManager = ToolWindowManager.getInstance(project)

        for (id in toolWindowManager.toolWindowIds) {
          val toolWindow = toolWindowManager.getToolWindow(id)
          if (toolWindow == null) {
            continue
          }
          // Uses the same id and local session lookup as the shown listener, so both paths agree
          // on which windows are unsupported.
          val toolWindowMode = BackendToolWindowModeProvider.getBackendToolWindowMode(id, clientProjectSession)
          if (toolWindowMode.isUnsupported) {
            addNotification(toolWindow)
          }
        }
      }
    }

    // Clearing KEY when the session is disabled lets addNotification show the banner again on
    // windows the user dismissed earlier.
    UserManager.getInstance(project).sessionEnabled.whenFalse(project.lifetime) { lifetime ->
      val toolWindowManager = ToolWindowManager.getInstance(project)

      for (id in toolWindowManager.toolWindowIds) {
        val toolWindow = toolWindowManager.getToolWindow(id)
        if (toolWindow == null) {
          continue
        }
        
        // Skips windows without created content, which addNotification never touches either.
        if (toolWindow.getContentManagerIfCreated() == null) {
          continue
        }
        
        @Suppress("NAME_SHADOWING")
        val toolWindow = toolWindow as? ToolWindowEx
        @Suppress("NAME_SHADOWING")
        val decorator = toolWindow?.getDecorator() as? InternalDecoratorImpl
        if (decorator == null) {
          continue
        }
        
        ClientProperty.remove(decorator, KEY)
      }
    }
  }

  private fun hasFollowers(): Boolean {
    return !UserManager.getInstance(project).followers.isEmpty()
  }

  /**
   * Adds nothing unless content exists, the decorator is an InternalDecoratorImpl, the window was
   * not dismissed, and the header slot is empty. Because of that last check, a repeat call while
   * the banner is up does nothing, and an unrelated header blocks the banner.
   */
  private fun addNotification(toolWindow: ToolWindow) {
    val contentManager = toolWindow.getContentManagerIfCreated()
    if (contentManager == null) {
      return
    }
    
    @Suppress("NAME_SHADOWING")
    val toolWindow = toolWindow as? ToolWindowEx
    @Suppress("NAME_SHADOWING")
    val decorator = toolWindow?.getDecorator() as? InternalDecoratorImpl
    if (decorator == null) {
      return
    }
    
    if (ClientProperty.get(decorator, KEY) == true) {
      return
    }
    
    if (decorator.getHeaderComponent() == null) {
      val notification = MyNotification()
      // The text and the tooltip use adjacent table entries, resolved through
      // CodeWithMePluginBundle as message keys.
      notification.setText(CodeWithMePluginBundle.message(decodeString(1155119910 + 27634, 1155119910 + 48949, 30987033902486L.toInt())))
      notification.setToolTipText(CodeWithMePluginBundle.message(decodeString(1155119910 + 27635, -1155119910 - 40051, 30987033902486L.toInt())))
      // Acts only if the header is still this kind of banner, so it leaves alone any header that
      // replaced it. Setting KEY makes later add calls skip this window until the session is
      // disabled.
      notification.setCloseAction(Runnable {
        val headerComponent = decorator.getHeaderComponent()

        if (headerComponent is MyNotification) {
          ClientProperty.put(decorator, KEY, true)
          decorator.setHeaderComponent(null)
        }
      })

      decorator.setHeaderComponent(notification)
    }
  }

  private fun removeNotification(toolWindow: ToolWindow) {
    val contentManager = toolWindow.getContentManagerIfCreated()
    if (contentManager == null) {
      return
    }
    
    @Suppress("NAME_SHADOWING")
    val toolWindow = toolWindow as? ToolWindowEx
    @Suppress("NAME_SHADOWING")
    val decorator = toolWindow?.getDecorator() as? InternalDecoratorImpl
    if (decorator == null) {
      return
    }
    
    // Clears only this class's banner and keeps other headers. KEY is left alone, so a dismissal
    // survives follower changes.
    if (decorator.headerComponent is MyNotification) {
      decorator.setHeaderComponent(null)
    }
  }

  /**
   * A dedicated subclass lets the tracker recognise its own banner by type. It uses the
   * validator's warning background colour.
   */
  private class MyNotification : EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
}
