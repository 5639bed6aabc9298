/*
 * Asks the host user, on the UI thread, whether a remote client may join, and reports the answer
 * through a CompletableFuture<Boolean>. showNewAccessNotification creates one accept dialog per
 * ClientId and tracks it in currentlyVisibleDialogs, with addDialog and removeDialog keeping at
 * most one entry per client. showStrictAccessNotification shows a yes/no confirmation and, when
 * neither answer is chosen, falls back to a balloon from showBalloon whose links complete the
 * future later. The testMode flag changes several of these paths. Log messages and bundle keys
 * come from decryptString, which decodes the table built in the init block on first use and caches
 * the result per slot.
 */
package com.intellij.codeWithMe.ui

import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.currentClientIdString
import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.wm.WindowManager
import com.intellij.remoteDev.tests.isDistributedTestMode
import com.intellij.ui.BalloonLayoutData
import com.intellij.util.application
import com.jetbrains.codeWithMe.token.AccessToken
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.CommonNotifications
import com.jetbrains.rd.platform.codeWithMe.session.wire.storage.WireStorage
import com.jetbrains.rd.platform.codeWithMe.ui.AcceptUserDialogService
import com.jetbrains.rd.platform.codeWithMe.ui.CWMBaseAcceptUserDialog
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly
import java.util.concurrent.CompletableFuture
import javax.swing.event.HyperlinkEvent

object AccessNotification {
  /**
   * Read through isTestMode and isNotTestMode: when set, an already registered dialog is reused,
   * addDialog and removeDialog leave the map untouched, and the strict path always answers false
   * before showing the balloon.
   */
  private var testMode = false

  /**
   * Holds the 45 entries produced by the init block; decryptString reads them by slot and caches
   * the decoded form in decryptedStrings, which has the same size.
   */
  private val encryptedStrings: Array<String?>
  private val decryptedStrings: Array<String?>

  // Decodes the string table read by decryptString
  init {
    val strings = arrayOfNulls<String>(45)
    var count = 0
    var data = ""
    var dataLength = data.length
    var chunkLength = 7
    var position = -1
    var chunkKey = 104
    var lastBlock = false
    // Each pass decodes one chunk and stores it, and the character right after a chunk gives the
    // length of the next one. After the first block ends, the loop switches to a second block with
    // its own starting length and key, and it stops once that block is used up.
    while (true) {
      position++
      val chars = data.substring(position, position + chunkLength).toCharArray()
      for (index in chars.indices) {
        // The mask repeats every 7 characters and is combined with the block's chunkKey, so the
        // same stored character decodes differently depending on its position and block.
        val mask = when (index % 7) {
          0 -> 22
          1 -> 21
          2 -> 84
          3 -> 53
          4 -> 20
          5 -> 55
          else -> 69
        }
        chars[index] = (chars[index].code xor (chunkKey xor mask)).toChar()
      }
      strings[count++] = String(chars).intern()
      position += chunkLength
      if (position < dataLength) {
        chunkLength = data[position].code
        continue
      }
      if (lastBlock) {
        break
      }
      data = ""
      dataLength = data.length
      chunkLength = 26
      position = -1
      chunkKey = 113
      lastBlock = true
    }
    encryptedStrings = strings
    decryptedStrings = arrayOfNulls(45)
  }

  private val LOG: Logger = Logger.getInstance(javaClass)

  /**
   * Maps each ClientId to the accept dialog currently registered for it; addDialog replaces an
   * entry and removeDialog drops it, so a client never has two entries.
   */
  @get:TestOnly
  val currentlyVisibleDialogs: HashMap<ClientId, CWMBaseAcceptUserDialog> = HashMap()

  @JvmStatic
  fun setTestMode(value: Boolean) {
    testMode = value
  }

  @JvmStatic
  fun isTestMode() = testMode

  @JvmStatic
  fun isNotTestMode() = !isTestMode()

  /**
   * Returns at once, and the future is completed later on the UI thread: true when the dialog
   * closes with OK, false when it closes any other way or when either lifetime ends.
   * CompletableFuture.complete ignores every call after the first, so whichever event comes first
   * decides the answer.
   */
  fun showNewAccessNotification(
    project: Project,
    lifetime: Lifetime,
    userName: String,
    clientId: ClientId,
    fingerprint: String,
    token: AccessToken?,
    wireStorage: WireStorage?,
    dialogFactory: () -> CWMBaseAcceptUserDialog = {
      AcceptUserDialogService.getInstance().createAcceptUserDialog(project, userName, clientId)
    }
  ): CompletableFuture<Boolean> {
    val accessNotificationResult = CompletableFuture<Boolean>()
    application.invokeLater {
      val seed = 100900428545756L
      val isNotTestMode = isNotTestMode()
      // Outside test mode, any stale dialog for this client is closed and dropped before the
      // factory builds a new one. In test mode a dialog must already be registered for the client,
      // or the !! throws.
      val dialog = if (isNotTestMode) {
        getDialogOrNull(clientId)?.let { removeDialog(clientId) }
        dialogFactory.invoke()
      }
      else {
        getDialogOrNull(clientId)!!
      }

      dialog.setFingerprintString(fingerprint)
      dialog.setToken(token)

      // The client's own lifetime is looked up only outside test mode; when it ends, the request
      // counts as declined and the dialog is closed even if the caller's lifetime is still alive.
      val clientLifetime = if (isNotTestMode) wireStorage?.findClient(clientId)?.lifetime else null
      if (isNotTestMode && clientLifetime != null) {
        clientLifetime.onTermination {
          accessNotificationResult.complete(false)
          removeDialog(clientId)
        }
      }

      val isDistributedTestMode = application.isDistributedTestMode
      // In test mode the method stops after setting the fingerprint and token, so it leaves the
      // future incomplete.
      if (!isNotTestMode) {
        return@invokeLater
      }
      if (isDistributedTestMode) {
        // Only the default local client accepts on its own
        if (ClientId.defaultLocalId == ClientId.localId) {
          LOG.warn(decryptString(-1238087220 - 61752, -1238218290 + 57196, seed.toInt()) + userName)
          accessNotificationResult.complete(true)
          return@invokeLater
        }
        // Other clients in distributed test mode get a non-modal dialog, so show() returns without
        // blocking the UI thread.
        dialog.isModal = false
      }

      // The dialog is registered before it is shown so that removeDialog, called from the
      // termination handlers, can find and close it.
      addDialog(clientId, dialog)
      dialog.show()
      dialog.result.whenComplete { exitCode, _ ->
        val isAccepted = exitCode == DialogWrapper.OK_EXIT_CODE
        accessNotificationResult.complete(isAccepted)

        // An accepted dialog stays registered; only a declined one is removed here.
        if (!isAccepted) {
          removeDialog(clientId)
        }
      }
      // The dialog is closed through removeDialog only while it is still on screen; the answer is
      // false either way unless the dialog already set it.
      lifetime.onTermination {
        accessNotificationResult.complete(false)
        if (dialog.isShowing) {
          removeDialog(clientId)
        }
      }
    }
    return accessNotificationResult
  }

  /**
   * Unlike the method above, the future stays pending when the user picks neither yes nor no,
   * until a balloon link is clicked. The current ClientId is read here, on the caller's thread,
   * because inside invokeLater it would belong to the UI thread.
   */
  fun showStrictAccessNotification(
    project: Project,
    lifetime: Lifetime,
    @Nls message: String,
    userName: String
  ): CompletableFuture<Boolean> {
    val accepted = CompletableFuture<Boolean>()
    val clientId = ClientId.currentOrNull
    application.invokeLater {
      val seed = 98482008249236L
      val isTestMode = isTestMode()
      val localId: ClientId? = ClientId.localId
      val localIdService = if (isTestMode) null else ClientId.cachedService
      // With a client id service present, the dialog runs with currentClientIdString set to a
      // checked form of the local id. The finally block restores the previous value even if
      // showing the dialog throws.
      val exitCode = if (localIdService != null) {
        // Validated value of the local client id, used while the dialog is shown
        val validLocalId = if (localId != null && !localIdService.isValid(localId)) {
          val clientIdLogger = ClientId.clientIdLogger
          if (clientIdLogger.isTraceEnabled) {
            clientIdLogger.trace(decryptString(-1591845150 - -5892, 1591845150 + 23618, seed.toInt()) + localId +
                                 decryptString(-1591845150 - -5895, -1591845150 - 14728, seed.toInt()) +
                                 Throwable().fillInStackTrace())
          }
          null
        }
        else if (localId != null && ClientId.isFakeLocalId(localId)) {
          ClientId.localId.value
        }
        else {
          localId?.value
        }
        val previousClientIdString = currentClientIdString
        try {
          currentClientIdString = validLocalId
          val yesIcon = CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5894, -1591845150 - -2689, seed.toInt()))
          val options = arrayOf(
            CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5891, -1591845150 - 4392, seed.toInt())),
            CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5897, 1591845150 + 23801, seed.toInt()))
          )
          val dialog = ConfirmationWithCheckboxDialog(
            message,
            yesIcon,
            options,
            CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5896, -1591845150 - 14114, seed.toInt()), userName),
            false,
            1,
            0,
            Messages.getWarningIcon(),
            null
          )
          dialog.show()
          dialog.exitCode
        }
        finally {
          currentClientIdString = previousClientIdString
        }
      }
      else {
        val yesIcon = CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5888, -1591845150 - 7933, seed.toInt()))
        val options = arrayOf(
          CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5891, -1591845150 - 4392, seed.toInt())),
          CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5890, -1591845150 - -2111, seed.toInt()))
        )
        val dialog = ConfirmationWithCheckboxDialog(
          message,
          yesIcon,
          options,
          CodeWithMePlatformBundle.message(decryptString(-1591845150 - -5893, 1591845150 + 23716, seed.toInt()), userName),
          false,
          1,
          0,
          Messages.getWarningIcon(),
          null
        )
        dialog.show()
        dialog.exitCode
      }

      // The handling is wrapped in a lambda so that it can run either under the requesting
      // client's id or directly. In test mode it completes false before calling showBalloon, so
      // any later answer from the balloon is ignored.
      val handleExitCode: () -> Unit = {
        if (isTestMode) {
          accepted.complete(false)
          showBalloon(message, clientId, accepted, project, lifetime)
        }
        else {
          // Any exit code other than YES or NO falls through to the balloon, which lets the user
          // answer later.
          when (exitCode) {
            Messages.YES -> accepted.complete(true)
            Messages.NO -> accepted.complete(false)
            else -> showBalloon(message, clientId, accepted, project, lifetime)
          }
        }
      }

      val clientIdService = if (isTestMode) null else ClientId.cachedService
      if (clientIdService != null) {
        // Validated value of the requesting client id, used while the result is handled
        val validClientId = if (clientId != null && !clientIdService.isValid(clientId)) {
          val clientIdLogger = ClientId.clientIdLogger
          if (clientIdLogger.isTraceEnabled) {
            clientIdLogger.trace(decryptString(-1591845150 - -5892, 1591845150 + 23618, seed.toInt()) + clientId +
                                 decryptString(-1591845150 - -5895, -1591845150 - 14728, seed.toInt()) +
                                 Throwable().fillInStackTrace())
          }
          null
        }
        else if (clientId != null && ClientId.isFakeLocalId(clientId)) {
          ClientId.localId.value
        }
        else {
          clientId?.value
        }
        val previousClientIdString = currentClientIdString
        try {
          currentClientIdString = validClientId
          handleExitCode()
        }
        finally {
          currentClientIdString = previousClientIdString
        }
        // Returning here keeps handleExitCode from running a second time below.
        return@invokeLater
      }
      handleExitCode()
    }

    return accepted
  }

  /**
   * Builds an HTML body from the message and two links, and places a balloon in the project's IDE
   * frame. A click on a link completes the future and expires the notification.
   */
  @Suppress("HardCodedStringLiteral")
  private fun showBalloon(
    @Nls message: String,
    clientId: ClientId?,
    accepted: CompletableFuture<Boolean>,
    project: Project,
    lifetime: Lifetime
  ) {
    val seed = 69605800502851L
    val isTestMode = isTestMode()

    val content = HtmlBuilder()
      .append(message)
      .br()
      .appendLink(decryptString(1560519420 - 25312, 1560519420 - 21738, seed.toInt()),
                  CodeWithMePlatformBundle.message(decryptString(1560519420 - 25311, -1560519420 - -20587, seed.toInt())))
      .appendLink(decryptString(1560519420 - 25314, -1560519420 - -18036, seed.toInt()),
                  CodeWithMePlatformBundle.message(decryptString(1560519420 - 25313, -1560519420 - -26957, seed.toInt())))
      .toString()

    val notification = CommonNotifications.createNotification(
      CommonNotifications.DisplayId.ACCEPT_DECLINE.value,
      CodeWithMePlatformBundle.message(decryptString(1560519420 - 25315, -1560519420 + 36361, seed.toInt())),
      content
    ).setListener(object : NotificationListener.Adapter() {
      override fun hyperlinkActivated(notification: Notification, e: HyperlinkEvent) {
        // The first link accepts, any other declines
        ClientId.withClientId(clientId) {
          // The result is true only when the clicked link's description equals the first link's
          // href, which is decoded with the same arguments as in the appendLink call above.
          accepted.complete(e.description == decryptString(1560519420 - 25312, 1560519420 - 21738, seed.toInt()))
        }
        notification.expire()
      }
    }).setImportant(false)

    // Throws if the project has no IDE frame or the frame has no balloon layout. The balloon's
    // disposable is nested in the lifetime, and the termination handler also hides the balloon if
    // it is still alive.
    val balloonTask = {
      val ideFrame = WindowManager.getInstance().getIdeFrame(project)!!
      val balloon = NotificationsManagerImpl.createBalloon(ideFrame, notification, true, false,
                                                           BalloonLayoutData.fullContent(), lifetime.createNestedDisposable())
      val balloonLayout = ideFrame.balloonLayout!!
      balloonLayout.add(balloon)
      lifetime.onTermination {
        if (!balloon.isDisposed) {
          balloon.hide()
        }
      }
    }
    val localId: ClientId? = ClientId.localId
    val clientIdService = if (isTestMode) null else ClientId.cachedService
    // The balloon is created under the checked local client id, using the same rules as in
    // showStrictAccessNotification, and the previous id is restored in finally.
    if (clientIdService != null) {
      // The balloon is created under the validated local client id
      val validLocalId = if (localId != null && !clientIdService.isValid(localId)) {
        val clientIdLogger = ClientId.clientIdLogger
        if (clientIdLogger.isTraceEnabled) {
          clientIdLogger.trace(decryptString(1560519420 - 25333, -1560519420 - -12552, seed.toInt()) + localId +
                               decryptString(1560519420 - 25336, -1560519420 - -21944, seed.toInt()) +
                               Throwable().fillInStackTrace())
        }
        null
      }
      else if (localId != null && ClientId.isFakeLocalId(localId)) {
        ClientId.localId.value
      }
      else {
        localId?.value
      }
      val previousClientIdString = currentClientIdString
      try {
        currentClientIdString = validLocalId
        balloonTask()
      }
      finally {
        currentClientIdString = previousClientIdString
      }
      return
    }
    balloonTask()
  }

  private fun getDialogOrNull(clientId: ClientId): CWMBaseAcceptUserDialog? {
    return currentlyVisibleDialogs[clientId]
  }

  /**
   * Add a new dialog and remove the previous one in the case it appears.
   */
  private fun addDialog(clientId: ClientId, dialog: CWMBaseAcceptUserDialog) {
    val isNotTestMode = isNotTestMode()

    val prevDialog = getDialogOrNull(clientId)
    // In test mode nothing is recorded, which matches the assumption in showNewAccessNotification
    // that test dialogs are registered by other means.
    if (isNotTestMode) {
      if (prevDialog != null) {
        // Cancel the current dialog state if there is a previous one remaining
        removeDialog(clientId)
      }
      currentlyVisibleDialogs[clientId] = dialog
    }
  }

  /**
   * Logs the removal, then closes the dialog with CANCEL_EXIT_CODE only if it is still showing.
   * The close is posted with invokeLater, while the map entry is removed right away, so the dialog
   * leaves the map before it leaves the screen. Closing it completes the dialog's result, which
   * triggers the whenComplete handler in showNewAccessNotification.
   */
  internal fun removeDialog(clientId: ClientId) {
    val seed = 97559759615924L
    val isNotTestMode = isNotTestMode()
    LOG.info(decryptString(-422569680 + 47301, -422569680 + 45248, seed.toInt()) + clientId +
             decryptString(-422569680 + 47300, 422569680 - 45262, seed.toInt()))
    val dialog = currentlyVisibleDialogs[clientId]
    if (isNotTestMode) {
      if (dialog?.isShowing == true) {
        ApplicationManager.getApplication().invokeLater {
          dialog.close(DialogWrapper.CANCEL_EXIT_CODE)
        }
      }
      currentlyVisibleDialogs.remove(clientId)
    }
  }

  /**
   * The slot is derived from id and seed alone, and key and seed give the starting character keys.
   * Each slot is decoded once and then served from decryptedStrings.
   */
  private fun decryptString(id: Int, key: Int, seed: Int): String {
    // Only the low 16 bits are kept, so each call site's arguments must give an index below 45 or
    // the array access throws.
    val slot = (id xor seed xor 0x2655) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first stored character selects a shift, which is subtracted from both
      // starting keys.
      val shift = when (chars[0].code and 0xff) {
        0 -> 255; 1 -> 163; 2 -> 32; 3 -> 9; 4 -> 103; 5 -> 218; 6 -> 223; 7 -> 149
        8 -> 221; 9 -> 49; 10 -> 128; 11 -> 97; 12 -> 238; 13 -> 86; 14 -> 166; 15 -> 131
        16 -> 15; 17 -> 214; 18 -> 61; 19 -> 12; 20 -> 125; 21 -> 216; 22 -> 25; 23 -> 39
        24 -> 153; 25 -> 117; 26 -> 239; 27 -> 77; 28 -> 3; 29 -> 16; 30 -> 199; 31 -> 23
        32 -> 176; 33 -> 80; 34 -> 137; 35 -> 69; 36 -> 107; 37 -> 74; 38 -> 40; 39 -> 5
        40 -> 133; 41 -> 105; 42 -> 210; 43 -> 143; 44 -> 28; 45 -> 22; 46 -> 201; 47 -> 193
        48 -> 54; 49 -> 4; 50 -> 227; 51 -> 13; 52 -> 0; 53 -> 126; 54 -> 130; 55 -> 188
        56 -> 42; 57 -> 38; 58 -> 19; 59 -> 192; 60 -> 161; 61 -> 219; 62 -> 24; 63 -> 169
        64 -> 43; 65 -> 71; 66 -> 159; 67 -> 182; 68 -> 195; 69 -> 27; 70 -> 75; 71 -> 48
        72 -> 202; 73 -> 254; 74 -> 33; 75 -> 167; 76 -> 41; 77 -> 247; 78 -> 155; 79 -> 237
        80 -> 205; 81 -> 29; 82 -> 152; 83 -> 250; 84 -> 89; 85 -> 151; 86 -> 82; 87 -> 158
        88 -> 171; 89 -> 47; 90 -> 140; 91 -> 190; 92 -> 231; 93 -> 51; 94 -> 136; 95 -> 94
        96 -> 215; 97 -> 83; 98 -> 124; 99 -> 2; 100 -> 209; 101 -> 111; 102 -> 234; 103 -> 244
        104 -> 91; 105 -> 211; 106 -> 251; 107 -> 93; 108 -> 230; 109 -> 217; 110 -> 62; 111 -> 127
        112 -> 112; 113 -> 147; 114 -> 98; 115 -> 55; 116 -> 225; 117 -> 154; 118 -> 20; 119 -> 224
        120 -> 100; 121 -> 212; 122 -> 179; 123 -> 170; 124 -> 66; 125 -> 173; 126 -> 81; 127 -> 14
        128 -> 45; 129 -> 109; 130 -> 88; 131 -> 245; 132 -> 129; 133 -> 220; 134 -> 172; 135 -> 58
        136 -> 87; 137 -> 120; 138 -> 139; 139 -> 180; 140 -> 175; 141 -> 50; 142 -> 76; 143 -> 189
        144 -> 106; 145 -> 115; 146 -> 142; 147 -> 252; 148 -> 116; 149 -> 235; 150 -> 185; 151 -> 146
        152 -> 157; 153 -> 122; 154 -> 183; 155 -> 34; 156 -> 92; 157 -> 232; 158 -> 102; 159 -> 240
        160 -> 52; 161 -> 59; 162 -> 174; 163 -> 123; 164 -> 108; 165 -> 150; 166 -> 197; 167 -> 95
        168 -> 134; 169 -> 70; 170 -> 248; 171 -> 233; 172 -> 26; 173 -> 1; 174 -> 114; 175 -> 228
        176 -> 63; 177 -> 119; 178 -> 68; 179 -> 44; 180 -> 160; 181 -> 57; 182 -> 10; 183 -> 141
        184 -> 207; 185 -> 191; 186 -> 226; 187 -> 184; 188 -> 8; 189 -> 177; 190 -> 203; 191 -> 56
        192 -> 178; 193 -> 121; 194 -> 110; 195 -> 21; 196 -> 165; 197 -> 168; 198 -> 253; 199 -> 187
        200 -> 118; 201 -> 79; 202 -> 194; 203 -> 99; 204 -> 156; 205 -> 138; 206 -> 64; 207 -> 213
        208 -> 37; 209 -> 31; 210 -> 36; 211 -> 46; 212 -> 11; 213 -> 53; 214 -> 104; 215 -> 249
        216 -> 241; 217 -> 30; 218 -> 17; 219 -> 96; 220 -> 196; 221 -> 135; 222 -> 18; 223 -> 181
        224 -> 200; 225 -> 72; 226 -> 6; 227 -> 67; 228 -> 208; 229 -> 65; 230 -> 85; 231 -> 90
        232 -> 246; 233 -> 101; 234 -> 243; 235 -> 148; 236 -> 229; 237 -> 132; 238 -> 78; 239 -> 145
        240 -> 35; 241 -> 73; 242 -> 84; 243 -> 7; 244 -> 186; 245 -> 222; 246 -> 206; 247 -> 60
        248 -> 113; 249 -> 242; 250 -> 236; 251 -> 198; 252 -> 144; 253 -> 164; 254 -> 162
        else -> 204
      }
      // The even key starts from the low byte of key xor seed and the odd key from the next byte,
      // each minus the shift and wrapped into 0..255. For example, a byte of 10 with a shift of 30
      // gives -20, which wraps to 236.
      val mixedKey = key xor seed
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Characters at even and odd positions each use their own running key. After each character,
      // that key is rotated right by 3 bits within a byte and mixed with the decoded character;
      // rotating 1 this way gives 32.
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
        }
        else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
        }
      }
      // Interning and caching the result means every later call for this slot returns the same
      // String without decoding it again.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
