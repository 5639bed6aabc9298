/*
 * Shares backend terminal tabs with the remote client sessions of a project. A terminal is shared
 * by tagging its BackendTtyConnector with a session id, setting the connector's shared property
 * and binding the widget through BackendTerminalHost in every remote session; stopping clears the
 * flag and unbinds. The shared flag, together with whether UserManager reports guests, decides the
 * tab title and icon, and addShareTerminalLabel shows a notice that goes away when sharing stops
 * or the notice is closed. Message keys come from two masked string tables that are unmasked on
 * first use and cached per slot.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.codeWithMe.ClientId
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.jediterm.terminal.TtyConnector
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rdserver.CodeWithMePluginBundle
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalToolWindowManager

/**
 * Project-level service, obtained through getInstance; it keeps no state of its own, because
 * sharing state lives on each widget's BackendTtyConnector.
 */
class BackendTerminalManager(private val project: Project) {
  /**
   * Opens a new local shell tab with the given name and shares it at once; the widget is adapted
   * to the TerminalWidget API so the common sharing path can handle it.
   */
  fun createNewSharedTerminal(sessionId: String, sessionName: @Nls String?) {
    val widget = TerminalToolWindowManager.getInstance(project)
      .createLocalShellWidget(null, sessionName, true, false)
      .asNewWidget()
    shareTerminal(widget, sessionId)
  }

  fun shareTerminal(widget: TerminalWidget, sessionId: String) {
    // The work runs on the connector the accessor hands over; a terminal whose connector is not a
    // BackendTtyConnector is left untouched.
    widget.ttyConnectorAccessor.executeWithTtyConnector consumer@{ ttyConnector: TtyConnector ->
      val backendTtyConnector = ttyConnector as? BackendTtyConnector ?: return@consumer
      // The session id is stored before the flag changes and before any client is bound.
      backendTtyConnector.sessionId = sessionId
      updateTerminalSharingState(widget, true)
      // Each remote client is bound under its own ClientId, so per-client services are resolved
      // for that client.
      project.service<ClientSessionsManager<ClientProjectSession>>().getSessions(ClientKind.REMOTE).forEach { session: ClientProjectSession ->
        ClientId.withClientId(session.clientId) {
          // A failure for one session, including a failed cast to ShellTerminalWidget, is logged
          // and does not stop binding for the remaining sessions.
          runCatching {
            BackendTerminalHost.getInstance(session).bind(JBTerminalWidget.asJediTermWidget(widget) as ShellTerminalWidget, backendTtyConnector)
          }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
        }
      }
    }
  }

  /**
   * Kept for callers that still hold a ShellTerminalWidget; it only adapts the widget and
   * delegates.
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated(
    "Use shareTerminal(TerminalWidget, String) instead",
    ReplaceWith("shareTerminal(widget.asNewWidget(), sessionId)")
  )
  fun shareTerminal(widget: ShellTerminalWidget, sessionId: String) {
    shareTerminal(widget.asNewWidget(), sessionId)
  }

  /**
   * Mirror of shareTerminal: it clears the shared flag and unbinds the connector in every remote
   * session, logging per-session failures. The stored sessionId is left as it is.
   */
  fun stopSharingTerminal(widget: TerminalWidget) {
    widget.ttyConnectorAccessor.executeWithTtyConnector consumer@{ ttyConnector: TtyConnector ->
      val backendTtyConnector = ttyConnector as? BackendTtyConnector ?: return@consumer
      updateTerminalSharingState(widget, false)
      project.service<ClientSessionsManager<ClientProjectSession>>().getSessions(ClientKind.REMOTE).forEach { session: ClientProjectSession ->
        ClientId.withClientId(session.clientId) {
          runCatching {
            BackendTerminalHost.getInstance(session).unbind(backendTtyConnector)
          }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
        }
      }
    }
  }

  /**
   * Binds one client session to every open terminal tab whose connector is a BackendTtyConnector,
   * skipping tabs without a shell JediTerm widget.
   */
  fun connectClientToAllSharedTerminals(session: ClientProjectSession) {
    TerminalToolWindowManager.getInstance(project).terminalWidgets
      .filter { widget -> ShellTerminalWidget.asShellJediTermWidget(widget) != null }
      .forEach { widget ->
        val ttyConnector = widget.ttyConnector as? BackendTtyConnector ?: return@forEach
        // The non-null assertion holds because the filter above already dropped widgets for which
        // this lookup returns null.
        BackendTerminalHost.getInstance(session).bind(ShellTerminalWidget.asShellJediTermWidget(widget)!!, ttyConnector)
      }
  }

  /**
   * Changes the connector's shared flag and refreshes the tab, but only when the value really
   * changes.
   */
  fun updateTerminalSharingState(widget: TerminalWidget, shared: Boolean) {
    val ttyConnector = widget.ttyConnector as? BackendTtyConnector ?: return
    // An unchanged value returns early, so repeated share or stop calls do not redraw the tab.
    if (ttyConnector.shared.value == shared) return
    ttyConnector.shared.set(shared)
    updateTerminalSharingPresentation(widget)
  }

  /**
   * Derives the tab title and icon from two inputs. With no guests both are null, which clears the
   * icon and the title override. With guests, a shared tab gets one message and the shared icon,
   * and an unshared tab gets a different message and no icon.
   */
  fun updateTerminalSharingPresentation(widget: TerminalWidget) {
    val ttyConnector = widget.ttyConnector as? BackendTtyConnector ?: return
    val isSharedTerminal = ttyConnector.shared.value
    val usersManager = UserManager.getInstance(project)
    val hasGuests = usersManager.hasGuests.value
    val (tabTitle: @Nls String?, tabIcon: Icon?) =
      if (!hasGuests) null to null
      else if (isSharedTerminal) CodeWithMePluginBundle.message(managerString(2094201312, 2094200324, 106289649865343L.toInt())) to AllIcons.CodeWithMe.CwmShared
      else CodeWithMePluginBundle.message(managerString(2094201315, -2094193334, 106289649865343L.toInt())) to null
    // A widget that is not in the terminal tool window, or whose container has no content yet, is
    // skipped.
    val toolWindowContainer = TerminalToolWindowManager.getInstance(project).getContainer(widget) ?: return
    val toolWindowContent = toolWindowContainer.content ?: return

    // The content icon is shown only while there is an icon to show.
    toolWindowContent.putUserData(ToolWindow.SHOW_CONTENT_ICON, tabIcon != null)
    toolWindowContent.icon = tabIcon
    // The title goes into the shell-integration slot of the terminal title, so a null there
    // removes the override.
    widget.terminalTitle.change { shellIntegrationDeterminedTitle = tabTitle }
  }

  companion object {
    // Encrypted string tables, decoded by index on first use and cached.
    private val managerStrings: Array<String?> =
      decodeStringTable("", 7, 53, "", 0x11, 36, intArrayOf(112, 7, 120, 71, 35, 117, 2), 34)
    /**
     * Filled lazily by decryptString; its size matches the count given to decodeStringTable, so
     * every valid slot has a place here.
     */
    private val managerStringCache = arrayOfNulls<String>(34)
    /**
     * Holds 256 entries, so the low byte of any first character picks a valid entry.
     */
    private val managerKeyTable = intArrayOf(
      81, 45, 181, 148, 176, 246, 199, 153, 225, 235, 234, 28, 73, 143, 204, 171,
      230, 167, 137, 103, 1, 13, 201, 157, 131, 214, 179, 133, 160, 166, 9, 16,
      200, 197, 222, 67, 118, 186, 206, 21, 125, 250, 169, 27, 247, 205, 113, 217,
      99, 76, 82, 3, 110, 209, 203, 90, 78, 135, 71, 111, 132, 29, 0, 35,
      207, 237, 188, 226, 57, 255, 96, 151, 129, 239, 231, 127, 165, 236, 245, 83,
      85, 194, 24, 156, 242, 114, 41, 123, 218, 59, 39, 44, 172, 60, 55, 77,
      202, 244, 37, 121, 228, 106, 58, 65, 196, 254, 15, 183, 144, 253, 221, 20,
      72, 102, 31, 158, 164, 8, 190, 4, 89, 220, 138, 192, 119, 36, 116, 7,
      104, 23, 211, 195, 38, 68, 145, 208, 30, 74, 163, 185, 249, 54, 177, 184,
      124, 141, 175, 159, 180, 32, 33, 136, 17, 198, 146, 240, 154, 223, 14, 152,
      2, 5, 122, 52, 43, 161, 26, 79, 155, 182, 107, 140, 243, 149, 142, 170,
      94, 115, 130, 53, 191, 252, 216, 84, 224, 95, 232, 10, 34, 150, 162, 219,
      61, 92, 251, 80, 93, 238, 193, 50, 105, 248, 120, 213, 18, 88, 229, 187,
      51, 42, 128, 22, 134, 139, 40, 109, 6, 49, 126, 63, 87, 47, 46, 97,
      212, 19, 227, 233, 241, 178, 91, 112, 64, 98, 86, 117, 147, 75, 69, 101,
      66, 70, 56, 189, 25, 174, 173, 62, 210, 100, 168, 48, 215, 12, 108, 11
    )

    private val companionStrings: Array<String?> =
      decodeStringTable("", 7, 62, "", 0x17, 29, intArrayOf(63, 53, 91, 28, 49, 82, 119), 9)
    private val companionStringCache = arrayOfNulls<String>(9)
    private val companionKeyTable = intArrayOf(
      173, 122, 48, 178, 222, 176, 186, 78, 245, 42, 23, 255, 47, 155, 10, 5,
      63, 20, 77, 76, 202, 52, 135, 32, 91, 56, 93, 239, 203, 251, 175, 81,
      141, 199, 152, 116, 131, 177, 9, 126, 198, 169, 242, 246, 174, 105, 4, 156,
      53, 109, 97, 40, 196, 205, 0, 25, 124, 183, 184, 197, 215, 254, 190, 151,
      29, 227, 225, 115, 252, 16, 162, 240, 100, 136, 191, 220, 120, 119, 150, 12,
      187, 235, 231, 171, 237, 90, 107, 149, 111, 43, 45, 214, 28, 74, 106, 170,
      253, 96, 72, 44, 182, 241, 213, 17, 204, 37, 22, 193, 64, 19, 185, 200,
      98, 194, 147, 211, 55, 1, 83, 104, 46, 153, 167, 244, 113, 134, 54, 59,
      189, 14, 87, 144, 112, 201, 247, 138, 195, 161, 140, 61, 36, 160, 79, 146,
      35, 128, 234, 103, 50, 207, 68, 51, 57, 60, 168, 94, 82, 102, 210, 26,
      218, 67, 69, 157, 212, 188, 123, 38, 80, 62, 219, 228, 154, 232, 95, 172,
      84, 158, 226, 130, 30, 7, 65, 92, 34, 163, 145, 11, 39, 132, 206, 217,
      3, 248, 85, 88, 110, 230, 27, 180, 127, 192, 208, 249, 216, 73, 142, 86,
      89, 243, 164, 139, 114, 209, 224, 6, 121, 221, 166, 41, 133, 24, 233, 125,
      31, 137, 99, 70, 2, 18, 8, 49, 143, 13, 108, 148, 129, 71, 58, 250,
      117, 15, 229, 33, 236, 223, 179, 181, 159, 21, 118, 75, 238, 101, 165, 66
    )

    /**
     * Returns the project's registered instance of this service.
     */
    fun getInstance(project: Project): BackendTerminalManager {
      return project.getService(BackendTerminalManager::class.java)
    }

    /**
     * Shows a warning-coloured notice on the terminal. It lives under a child disposable, so
     * disposing the caller's disposable, closing the notice or ending sharing all remove it.
     */
    fun addShareTerminalLabel(widget: TerminalWidget, disposable: Disposable) {
      val labelDisposable = Disposer.newDisposable(disposable)
      val panel = EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
      panel.text = CodeWithMePluginBundle.message(companionString(1235649268, 1235651831, 55238810056578L.toInt()))
      // Closing the notice disposes only its own child disposable, not the one the caller passed
      // in.
      panel.setCloseAction {
        Disposer.dispose(labelDisposable)
      }
      widget.addNotification(panel, labelDisposable)
      // The connector is cast without a check, so this must only be called for terminals backed by
      // a BackendTtyConnector.
      widget.ttyConnectorAccessor.executeWithTtyConnector { ttyConnector: TtyConnector ->
        ttyConnector as BackendTtyConnector
        // The subscription lasts as long as the connector's lifetime; the notice is removed on the
        // first change of shared to false.
        ttyConnector.shared.advise(ttyConnector.lifetime) { isShared: Boolean ->
          if (!isShared) Disposer.dispose(labelDisposable)
        }
      }
    }

    /**
     * Reads from the manager table with its own mask; companionString below does the same for the
     * companion table.
     */
    private fun managerString(index: Int, seed: Int, key: Int): String =
      decryptString(index, seed, key, 0x2b96, managerStrings, managerStringCache, managerKeyTable)

    private fun companionString(index: Int, seed: Int, key: Int): String =
      decryptString(index, seed, key, 0x3573, companionStrings, companionStringCache, companionKeyTable)

    // Splits the length-prefixed data into segments and unmasks each of them.
    private fun decodeStringTable(
      firstData: String, firstLength: Int, firstKey: Int,
      secondData: String, secondLength: Int, secondKey: Int,
      xorTable: IntArray, count: Int
    ): Array<String?> {
      // Segments are stored in order across both inputs, so the result holds count entries only
      // when the inputs together contain exactly count segments.
      val strings = arrayOfNulls<String>(count)
      var stored = 0
      for ((data, initialLength, key) in listOf(
        Triple(firstData, firstLength, firstKey),
        Triple(secondData, secondLength, secondKey)
      )) {
        var length = initialLength
        var position = -1
        // Each segment is preceded by a single character holding its length, except the first,
        // whose length is passed in. The position++ at the top of the loop skips that length
        // character.
        while (true) {
          position++
          val chars = data.substring(position, position + length).toCharArray()
          var i = 0
          do {
            // Every character is XORed with the segment key combined with a seven-entry table that
            // repeats along the segment.
            chars[i] = (chars[i].code xor (key xor xorTable[i % 7])).toChar()
            i++
          } while (i < chars.size)
          // Interned, so equal strings from different segments share one instance.
          strings[stored++] = String(chars).intern()
          position += length
          if (position >= data.length) break
          length = data[position].code
        }
      }
      return strings
    }

    private fun decryptString(
      index: Int, seed: Int, key: Int, mask: Int,
      encrypted: Array<String?>, cache: Array<String?>, keyTable: IntArray
    ): String {
      // The slot comes from the three call arguments and the table mask, limited to 16 bits; it
      // must land inside both arrays for this lookup to succeed.
      val slot = (index xor key xor mask) and 0xffff
      if (cache[slot] == null) {
        val chars = encrypted[slot]!!.toCharArray()
        // The first masked character's low byte picks an offset that is subtracted from both
        // starting keys.
        val offset = keyTable[chars[0].code and 0xff]
        val mixed = seed xor key
        // The subtraction wraps into 0..255; for example, a low byte of 10 with an offset of 30
        // gives -20, which becomes 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate running keys. After each character, its key is
        // rotated right by three bits within a byte and XORed with the unmasked character; for
        // example, 9 (00001001) rotates to 33 (00100001).
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Stored once per slot, so later calls return the cached string without repeating the
        // work.
        cache[slot] = String(chars).intern()
      }
      return cache[slot]!!
    }
  }
}
