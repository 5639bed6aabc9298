/*
 * Starts the IDE as a thin client that connects to a server URL given on the command line. premain
 * reads a UI-mode parameter from the URL fragment and sets a flag; connectAndOpenProject later
 * reads that flag and restarts the application. start records the launch arguments and runs the
 * base startup. openProjectIfNeeded and processExternalCommandLine both run connectAndOpenProject,
 * which takes out an auth-token argument, picks a user name, connects and logs the result through
 * processConnectionResult. Log texts and argument keys come from a 27-entry string table in the
 * companion, decoded on first use by decryptString and then cached.
 */
package com.jetbrains.thinclient

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.users.LocalUserSettings
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.getFragmentParameters
import com.intellij.util.withFragment
import com.jetbrains.thinclient.connection.ConnectionFailure
import com.jetbrains.thinclient.connection.ConnectionSuccess
import com.jetbrains.thinclient.connection.ProjectOpenHandler
import com.jetbrains.thinclient.connection.RemoteSessionRegistry
import com.jetbrains.thinclient.connection.SessionAuthCallback
import com.jetbrains.thinclient.connection.SessionJoinHandler
import com.jetbrains.thinclient.connection.ThinClientConnector
import com.jetbrains.thinclient.connection.ThinClientController
import com.jetbrains.thinclient.connection.UriRequest
import com.jetbrains.thinclient.connection.result.ConnectionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI

abstract class ThinClientStarterBase : IdeStarter() {
  /**
   * Accepts every external command line, so arguments from a later launch reach
   * processExternalCommandLine on this running instance.
   */
  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  /**
   * Runs the same connection flow used at startup with the forwarded arguments and converts the
   * resulting ConnectionResult to a CliResult; the two log calls come before and after the
   * connection.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    // Each method turns its own Long constant into the key for decryptString; toInt keeps only the
    // low 32 bits.
    val stringKey = 45669615462395L.toInt()
    logger.info(decryptString(1228125900 + (-1132 and 0xffff), 1228256970 - (-1202 and 0xffff), stringKey))
    val result = connectAndOpenProject(args)
    logger.info(decryptString(1228125900 + (-1129 and 0xffff), 1228125900 + (-694 and 0xffff), stringKey))
    return result.toCliResult()
  }

  /**
   * Set only by premain when the URL asks for a UI mode that differs from the current one; while
   * it is true, connectAndOpenProject restarts the application, so premain has to run before
   * connectAndOpenProject.
   */
  private var needsToStoreNewUiInStart = false

  override fun premain(args: List<String>) {
    val stringKey = 120142061654855L.toInt()
    // The server URL must be args[1]; fewer than two arguments throw IndexOutOfBoundsException,
    // and a malformed URL makes URI throw URISyntaxException.
    val strUrl = args[1]
    val fragmentParameters = URI(strUrl).getFragmentParameters()
    // toBoolean gives true only for "true" in any case and false for any other value; if the
    // parameter is absent, premain returns without changing the UI mode.
    val newUi = (fragmentParameters[decryptString(-1058521320 - 14400, 1058521320 - 13061, stringKey)])?.toBoolean() ?: return
    // Only a real change is applied: the override lasts for this remote session, and the flag asks
    // for a restart later.
    if (newUi != ExperimentalUI.isNewUI()) {
      logger.info(decryptString(-1058521320 - 14397, -1058521320 - 15123, stringKey) + newUi)
      NewUiValue.overrideNewUiForOneRemDevSession(newUi)
      needsToStoreNewUiInStart = true
    }
  }

  override suspend fun start(args: List<String>) {
    val stringKey = 23158629023518L.toInt()
    logger.info(decryptString(165410340 - (-29791 and 0xffff), 165410340 - (-16083 and 0xffff), stringKey))
    // Gives the launch arguments to Restarter before the base startup begins, so they are already
    // set before any restart that connectAndOpenProject may request.
    Restarter.setMainAppArgs(args)
    super.start(args)
    logger.info(decryptString(165410340 - (-29800 and 0xffff), 165410340 - (-9080 and 0xffff), stringKey))
  }

  protected open suspend fun openProjectIfNeeded(
    args: List<String>,
    app: Application,
    asyncCoroutineScope: CoroutineScope,
    lifecyclePublisher: AppLifecycleListener,
  ) {
    val stringKey = 72316107860007L.toInt()
    // appFrameCreated is published inside a telemetry span so its duration is recorded.
    span(decryptString(1743493140 + 26019, 1743493140 - 6084, stringKey)) {
      lifecyclePublisher.appFrameCreated(args)
    }

    // In a headless environment the start statistic is recorded inline; otherwise it is launched
    // on asyncCoroutineScope so the connection below does not wait for it.
    if (app.isHeadlessEnvironment) {
      LifecycleUsageTriggerCollector.onIdeStart()
    }
    else {
      asyncCoroutineScope.launch {
        LifecycleUsageTriggerCollector.onIdeStart()
      }
    }
    // The returned result is not used here, because connectAndOpenProject has already passed it to
    // processConnectionResult.
    connectAndOpenProject(args)
  }

  /**
   * Prefix that marks the auth-token argument; decoded once for each instance.
   */
  private val sessionAuthTokenKeyword = decryptString(-1498916520 - 18828, -1498916520 - 13378, 56168083380822L.toInt())

  /**
   * Takes the first argument that starts with the prefix; the token is that argument with every
   * occurrence of the prefix removed, not just the leading one. With no match it returns (null,
   * args) unchanged. Example: [a, url, <prefix>abc, name] gives ("abc", [a, url, name]).
   */
  private fun parseSessionAuthToken(args: List<String>): Pair<String?, List<String>> {
    val sessionAuthTokenKeywordArg = args.firstOrNull { it.startsWith(sessionAuthTokenKeyword) }
                                     ?: return null to args
    val sessionAuthToken = sessionAuthTokenKeywordArg.replace(sessionAuthTokenKeyword, "")
    val argsWithoutToken = args.toMutableList().apply {
      if (!remove(sessionAuthTokenKeywordArg)) {
        logger.warn(decryptString(-1064681610 + -(-4449 and 0xffff), -1064681610 + -(-231 and 0xffff), 31214757545286L.toInt()))
      }
    }
    return sessionAuthToken to argsWithoutToken
  }


  suspend fun connectAndOpenProject(args: List<String>): ConnectionResult {
    val stringKey = 67185163692421L.toInt()
    // The URL is read from the original list, while the client name below is read from the list
    // with the token removed, where later arguments have moved down by one.
    val serverUrl = args[1]
    val (sessionAuthToken, preprocessedArgs) = parseSessionAuthToken(args)
    if (sessionAuthToken != null) {
      val strippedServerUrl = URI(serverUrl).withFragment(null).toString().trimEnd('/')
      RemoteSessionRegistry.register(strippedServerUrl, SessionAuthCallback(sessionAuthToken))
    }
    if (needsToStoreNewUiInStart) {
      // Runs on the EDT with ModalityState.any() so the restart is not held back by an open modal
      // dialog.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        ApplicationManagerEx.getApplicationEx().restart(true)
      }
    }

    // The client name is the third remaining argument if there is one; otherwise the stored user
    // name is used.
    val clientName = if (preprocessedArgs.size > 2) preprocessedArgs[2] else LocalUserSettings.userName
    val newUi = URI(serverUrl).getFragmentParameters()[decryptString(-1009763280 - -32737, -1009763280 - -(-28756 and 0xffff), stringKey)]?.toBoolean()
    // With no UI-mode parameter in the fragment, no mode check is made at all.
    if (newUi != null) {
      // An already open project cannot switch UI mode within this session
      if (ProjectManager.getInstance().openProjects.firstOrNull() != null && newUi != ExperimentalUI.isNewUI()) {
        // The early exit is also passed to processConnectionResult, so it is logged like any other
        // result.
        processConnectionResult(ConnectionResult.projectAlreadyOpen())
        return ConnectionResult.projectAlreadyOpen()
      }
      // A mismatch is only logged when no project is open, because the case with an open project
      // has already returned.
      if (newUi != ExperimentalUI.isNewUI()) {
        logger.info(decryptString(-1009763280 - -32735, -1009763280 - -23212, stringKey) + newUi +
                    decryptString(-1009763280 - -32734, 1009763280 - (-31482 and 0xffff), stringKey) + ExperimentalUI.isNewUI() +
                    decryptString(-1009763280 - -32733, 1009763280 - 27080, stringKey))
      }
    }
    // A client name carrying this prefix is swapped for the system user name, and a stored user
    // name with the same kind of prefix is reset to that default.
    val hasCodeWithMeClientNamePrefix = clientName.startsWith(decryptString(-1009763280 - -32732, -1009763280 - -31321, stringKey))
    val userName =
      if (hasCodeWithMeClientNamePrefix) LocalUserSettings.getDefaultSystemUserName() else clientName
    if (hasCodeWithMeClientNamePrefix && LocalUserSettings.userName.startsWith(decryptString(-1009763280 - -32731, 1009763280 - 29457, stringKey))) {
      LocalUserSettings.userName = LocalUserSettings.getDefaultSystemUserName()
    }
    // The controller gets the URL and is prepared before ThinClientConnector.connect runs.
    ThinClientController.setServerUrl(serverUrl)
    ThinClientController.prepareToConnect()

    val serverUri = URI.create(serverUrl)
    // The when covers four connection states, and each one produces a ConnectionResult; only
    // ConnectionFailure logs an error before the failure result is built.
    val connectionResult = when (val connectionStatus = ThinClientConnector.connect(serverUri)) {
      is ProjectOpenHandler -> {
        connectionStatus.open(userName, UriRequest(serverUri))
      }
      is SessionJoinHandler -> {
        connectionStatus.join(userName)
      }
      is ConnectionFailure -> {
        logger.error(decryptString(-1009763280 - -32730, 1009763280 - (-31394 and 0xffff), stringKey))
        connectionStatus.failureResult()
      }
      is ConnectionSuccess -> {
        connectionStatus.connectionResult()
      }
    }

    processConnectionResult(connectionResult)
    return connectionResult
  }

  /**
   * Open so subclasses can act on the result; the base version only logs the details, their code
   * and the summary.
   */
  protected open fun processConnectionResult(result: ConnectionResult) {
    val stringKey = 73584813956766L.toInt()
    val details = result.details()
    val session = result.details().code()
    logger.info(decryptString(-860736690 - 10299, -860736690 - 352, stringKey) + details +
                decryptString(-860736690 - 10290, 860736690 + 3071, stringKey) + session)
    val newSessionUrl = result.summary()
    logger.info(decryptString(-860736690 - 10289, -860736690 - -18910, stringKey) + newSessionUrl)
  }

  companion object {
    /**
     * Both arrays have 27 slots and use the same slot index; decryptedStrings caches the decoded
     * text for each entry.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    /**
     * Each literal is a sequence of chunks. The character after each chunk gives the next chunk's
     * length, and every chunk is XORed with its literal's key combined with a mask that cycles
     * over seven positions.
     */
    init {
      // The string table is stored as length-prefixed chunks, each masked with a per-literal key
      val strings = arrayOfNulls<String>(27)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 17
      var position = -1
      var chunkKey = 86
      var secondLiteral = false
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The mask depends on the position in the chunk modulo 7 and is XORed with chunkKey
          // before being applied.
          val mask = when (j % 7) {
            0 -> 6
            1 -> 28
            2 -> 117
            3 -> 12
            4 -> 36
            5 -> 44
            else -> 70
          }
          chars[j] = (chars[j].code xor (chunkKey xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        // position now points at the length character; the position++ at the top of the next pass
        // skips it, so it is never part of a chunk.
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // When the first literal runs out, decoding switches to the second one with its own key
        // and first chunk length; it stops once the second literal is used up.
        if (secondLiteral) {
          break
        }
        data = ""
        dataLength = data.length
        chunkLength = 22
        position = -1
        chunkKey = 66
        secondLiteral = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(27)
    }

    val logger = logger<ThinClientStarterBase>()

    // Decodes an entry of the string table once and caches the result
    private fun decryptString(index: Int, seed: Int, key: Int): String {
      // The slot is index XOR key XOR a constant, cut to 16 bits; it must land in 0..26, or the
      // array access throws.
      val slot = (index xor key xor 0x559a) and 0xffff
      // On a cache hit the function returns early, so each slot is decoded at most once.
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the stored first character picks a shift from a fixed table; byte 255
      // falls to the else branch.
      val shift = when (chars[0].code and 0xff) {
        0 -> 137; 1 -> 125; 2 -> 2; 3 -> 53; 4 -> 182; 5 -> 153; 6 -> 167; 7 -> 35
        8 -> 154; 9 -> 84; 10 -> 42; 11 -> 8; 12 -> 110; 13 -> 34; 14 -> 66; 15 -> 164
        16 -> 181; 17 -> 14; 18 -> 135; 19 -> 83; 20 -> 201; 21 -> 187; 22 -> 240; 23 -> 186
        24 -> 74; 25 -> 245; 26 -> 179; 27 -> 93; 28 -> 20; 29 -> 166; 30 -> 49; 31 -> 78
        32 -> 173; 33 -> 193; 34 -> 99; 35 -> 122; 36 -> 145; 37 -> 40; 38 -> 147; 39 -> 106
        40 -> 118; 41 -> 15; 42 -> 16; 43 -> 241; 44 -> 21; 45 -> 251; 46 -> 155; 47 -> 225
        48 -> 141; 49 -> 47; 50 -> 161; 51 -> 88; 52 -> 120; 53 -> 27; 54 -> 236; 55 -> 224
        56 -> 124; 57 -> 101; 58 -> 255; 59 -> 50; 60 -> 109; 61 -> 6; 62 -> 214; 63 -> 98
        64 -> 114; 65 -> 216; 66 -> 215; 67 -> 115; 68 -> 143; 69 -> 218; 70 -> 23; 71 -> 157
        72 -> 144; 73 -> 138; 74 -> 195; 75 -> 62; 76 -> 86; 77 -> 36; 78 -> 211; 79 -> 243
        80 -> 142; 81 -> 54; 82 -> 37; 83 -> 69; 84 -> 203; 85 -> 38; 86 -> 55; 87 -> 7
        88 -> 92; 89 -> 248; 90 -> 58; 91 -> 3; 92 -> 235; 93 -> 200; 94 -> 79; 95 -> 19
        96 -> 104; 97 -> 68; 98 -> 126; 99 -> 80; 100 -> 128; 101 -> 95; 102 -> 230; 103 -> 39
        104 -> 48; 105 -> 209; 106 -> 131; 107 -> 254; 108 -> 41; 109 -> 65; 110 -> 51; 111 -> 152
        112 -> 190; 113 -> 221; 114 -> 32; 115 -> 194; 116 -> 11; 117 -> 132; 118 -> 222; 119 -> 24
        120 -> 189; 121 -> 85; 122 -> 180; 123 -> 111; 124 -> 226; 125 -> 130; 126 -> 77; 127 -> 234
        128 -> 64; 129 -> 100; 130 -> 158; 131 -> 22; 132 -> 0; 133 -> 220; 134 -> 117; 135 -> 46
        136 -> 242; 137 -> 45; 138 -> 184; 139 -> 33; 140 -> 217; 141 -> 43; 142 -> 188; 143 -> 61
        144 -> 149; 145 -> 73; 146 -> 89; 147 -> 28; 148 -> 127; 149 -> 1; 150 -> 57; 151 -> 148
        152 -> 196; 153 -> 81; 154 -> 175; 155 -> 197; 156 -> 91; 157 -> 29; 158 -> 136; 159 -> 208
        160 -> 247; 161 -> 5; 162 -> 232; 163 -> 228; 164 -> 31; 165 -> 71; 166 -> 56; 167 -> 176
        168 -> 146; 169 -> 219; 170 -> 202; 171 -> 12; 172 -> 134; 173 -> 210; 174 -> 105; 175 -> 90
        176 -> 204; 177 -> 212; 178 -> 87; 179 -> 205; 180 -> 113; 181 -> 4; 182 -> 227; 183 -> 103
        184 -> 119; 185 -> 178; 186 -> 192; 187 -> 44; 188 -> 150; 189 -> 252; 190 -> 168; 191 -> 239
        192 -> 177; 193 -> 121; 194 -> 52; 195 -> 76; 196 -> 244; 197 -> 18; 198 -> 72; 199 -> 207
        200 -> 229; 201 -> 75; 202 -> 26; 203 -> 172; 204 -> 70; 205 -> 191; 206 -> 151; 207 -> 253
        208 -> 163; 209 -> 213; 210 -> 171; 211 -> 59; 212 -> 231; 213 -> 233; 214 -> 198; 215 -> 94
        216 -> 82; 217 -> 183; 218 -> 10; 219 -> 169; 220 -> 116; 221 -> 96; 222 -> 199; 223 -> 13
        224 -> 102; 225 -> 9; 226 -> 249; 227 -> 160; 228 -> 162; 229 -> 129; 230 -> 30; 231 -> 107
        232 -> 67; 233 -> 159; 234 -> 237; 235 -> 165; 236 -> 246; 237 -> 223; 238 -> 140; 239 -> 206
        240 -> 156; 241 -> 174; 242 -> 97; 243 -> 139; 244 -> 112; 245 -> 238; 246 -> 250; 247 -> 133
        248 -> 185; 249 -> 108; 250 -> 123; 251 -> 25; 252 -> 170; 253 -> 60; 254 -> 63
        else -> 17
      }
      // The even-position key is the low byte of seed XOR key and the odd-position key is the next
      // byte, each minus the shift and wrapped into 0..255. For example, byte 10 with shift 20
      // gives 246.
      val mixed = seed xor key
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate running keys. After each character the key is rotated
      // right by 3 within 8 bits and XORed with the decoded character, so each character depends
      // on the earlier ones of the same parity. For example, key 1 rotates to 32.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The decoded text is interned and cached in its slot for later calls.
      val decrypted = String(chars).intern()
      decryptedStrings[slot] = decrypted
      return decrypted
    }
  }
}
