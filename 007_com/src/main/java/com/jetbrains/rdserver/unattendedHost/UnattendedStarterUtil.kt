/*
 * Prepares and starts the host in unattended mode. premain runs first: it settles which UI was
 * requested, overrides the current UI for the session if they differ, records that in
 * needsToStoreNewUiInStart, and switches unattended mode on. start then applies initial settings
 * through reflective calls, stores that UI choice on the EDT, parses the command line for port and
 * listen address, records restart arguments, initializes the host and prints its link. Every text
 * value comes from decryptString, which decodes an entry of the table built at class load and
 * caches it.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectiveCalls
import com.jetbrains.rdserver.settings.PortSettings
import com.jetbrains.rdserver.settings.Port

import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.nio.file.Files

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

object UnattendedStarterUtil {

  // encoded string table and its lazily decoded copies
  private val encryptedStrings: Array<String> = decodeStringTable()
  /**
   * Holds the same 29 slots as the table; a slot stays null until decryptString first asks for it,
   * then is reused.
   */
  private val decryptedStrings = arrayOfNulls<String>(29)

  // per-string base keys, selected by the first encoded character
  private val stringKeys = intArrayOf(
    10, 56, 127, 143, 155, 134, 82, 245, 4, 39,
    70, 14, 215, 168, 23, 205, 0, 236, 234, 242,
    232, 255, 207, 253, 110, 198, 76, 90, 160, 177,
    191, 252, 50, 130, 133, 101, 18, 83, 36, 223,
    114, 81, 62, 117, 44, 108, 71, 179, 170, 80,
    142, 75, 111, 104, 156, 78, 35, 244, 162, 154,
    190, 210, 175, 225, 40, 106, 206, 9, 248, 192,
    249, 195, 222, 24, 220, 237, 33, 42, 38, 240,
    164, 147, 86, 19, 239, 194, 103, 105, 21, 161,
    52, 172, 202, 12, 99, 1, 178, 221, 204, 49,
    152, 100, 37, 197, 97, 163, 95, 176, 157, 34,
    85, 226, 7, 94, 116, 29, 241, 145, 79, 153,
    98, 22, 5, 146, 119, 61, 186, 219, 135, 209,
    121, 84, 13, 102, 93, 254, 55, 227, 66, 92,
    251, 183, 208, 171, 118, 67, 214, 158, 136, 11,
    17, 228, 112, 238, 28, 125, 60, 233, 199, 124,
    182, 16, 137, 46, 250, 45, 54, 189, 47, 59,
    173, 132, 139, 224, 151, 68, 128, 69, 96, 201,
    229, 159, 87, 231, 120, 20, 48, 140, 123, 30,
    15, 181, 73, 184, 107, 2, 26, 3, 53, 247,
    58, 63, 216, 6, 230, 213, 200, 74, 144, 167,
    72, 64, 27, 212, 141, 138, 122, 91, 185, 148,
    129, 174, 243, 188, 25, 235, 211, 165, 169, 180,
    32, 65, 113, 51, 109, 126, 8, 217, 246, 196,
    43, 31, 89, 41, 131, 193, 218, 88, 150, 187,
    203, 115, 166, 77, 57, 149
  )

  private val logger = Logger.getInstance(UnattendedStarterUtil::class.java)
  /**
   * Set only by premain when the requested UI differs from the current one; start reads it, so
   * premain must run first for it to take effect.
   */
  @JvmStatic
  private var needsToStoreNewUiInStart: Boolean = false

  /**
   * The requested UI is resolved in order: the reflectively fetched value as read by
   * toBooleanWithNumerics, else the config file check, where a missing file means true and an
   * existing file means null, which leaves the UI unchanged.
   */
  internal fun premain() {
    val stringKey = 25671376434342L
    // requested UI: an explicit value first, then the file in the config dir
    val arguments = ReflectiveCalls.packArguments(decryptString(356903610 + 1889, 356903610 - 1492, stringKey.toInt()))
    val method = ReflectiveCalls.findMethod(-611533648036229716L, stringKey)
    val value = try {
      method.invoke(null, *arguments) as String?
    }
    catch (e: InvocationTargetException) {
      // Unwraps the reflective wrapper so callers see the exception the target method threw.
      throw e.targetException
    }
    (UnattendedHostManager.toBooleanWithNumerics(value)?.also { isNewUi ->
      logger.info(decryptString(356903610 + 1888, -356903610 - -20839, stringKey.toInt()) + isNewUi +
                  decryptString(356903610 + 1887, 356903610 + 1536, stringKey.toInt()))
    } ?: run {
      val configDir = PathManager.getConfigDir()
      val configFile = configDir.resolve(decryptString(356903610 + 1886, 356903610 - 6813, stringKey.toInt()))
      val configFileExists = Files.exists(configFile)

      return@run when {
        // without the file the new UI is requested
        !configFileExists -> {
          logger.info(decryptString(356903610 + 1892, 356903610 - 20706, stringKey.toInt()))
          true
        }
        else -> null
      }
    })?.also { isNewUi ->
      val isCurrentUINew = ExperimentalUI.isNewUI()

      // the requested UI differs from the current one
      if (isCurrentUINew != isNewUi) {
        // The override applies to this session only; the flag lets start write the value back
        // later from the EDT.
        NewUiValue.overrideNewUiForOneRemDevSession(isNewUi)
        needsToStoreNewUiInStart = true
      }
    }
    // Runs whether or not any UI value was found.
    UnattendedHostManager.getInstance().setUnattendedMode(true)
  }

  /**
   * Logs, then makes up to three calls to one reflectively found method with two packed arguments
   * each; the first call happens only when shouldTrustAllProjects is set, the other two always.
   */
  private fun setupInitialConfiguration() {
    val stringKey = 51660904906757L
    logger.info(decryptString(1038336540 - (-1186).toChar().code, 1038205470 + (-1668).toChar().code, stringKey.toInt()))
    if (UnattendedHostManager.shouldTrustAllProjects) {
      val arguments = ReflectiveCalls.packArguments(
        decryptString(1038336540 - (-1187).toChar().code, -1038336540 - -(-604).toChar().code, stringKey.toInt()),
        decryptString(1038336540 - (-1172).toChar().code, 1038205470 + (-7487).toChar().code, stringKey.toInt())
      )
      val method = ReflectiveCalls.findMethod(-4223670984345392654L, stringKey)
      try {
        method.invoke(null, *arguments)
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    val arguments = ReflectiveCalls.packArguments(
      decryptString(1038336540 - (-1173).toChar().code, 1038336540 - (-1317).toChar().code, stringKey.toInt()),
      decryptString(1038336540 - (-1174).toChar().code, -1038205470 + -(-7172).toChar().code, stringKey.toInt())
    )
    // The method is looked up again with the same id before each call.
    val method = ReflectiveCalls.findMethod(-4223670984345392654L, stringKey)
    try {
      method.invoke(null, *arguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
    val nextArguments = ReflectiveCalls.packArguments(
      decryptString(1038336540 - (-1175).toChar().code, -1038336540 - -(-15462).toChar().code, stringKey.toInt()),
      decryptString(1038336540 - (-1176).toChar().code, 1038205470 + (-1988).toChar().code, stringKey.toInt())
    )
    val nextMethod = ReflectiveCalls.findMethod(-4223670984345392654L, stringKey)
    try {
      nextMethod.invoke(null, *nextArguments)
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }
  }

  /**
   * Parses with stopAtNonOption set, so the first unrecognized token and every token after it go
   * to the leftover args; recognized options and their values are dropped. For example, an option
   * with its value followed by a path returns only the path.
   */
  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val options = buildCommonRemoteModeCliOptions()
    val command = parser.parse(options, args.toTypedArray(), true)
    return command.args
  }

  internal suspend fun start(defaultPort: PortSettings, args: List<String>, overrideOptionSet: Options? = null) {
    val stringKey = 14384873782568L
    val isHeadless = application.isHeadlessEnvironment
    if (isHeadless) {
      // activate icons in a headless environment
      IconManager.activate(null)
    }
    setupInitialConfiguration()

    CustomInstallPathHelper.checkPath()

    // Runs on the EDT with any modality so the write is not held back by an open modal dialog; it
    // stores whatever isNewUI reports after premain's override.
    if (needsToStoreNewUiInStart) {
      // store the UI chosen in premain
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
      }
    }

    val parser = DefaultParser()
    // A supplied option set is parsed strictly (stopAtNonOption false), so unknown options raise a
    // ParseException; the default set tolerates them.
    var options = overrideOptionSet ?: run { buildCommonRemoteModeCliOptions() }
    val command = parser.parse(options, args.toTypedArray(), overrideOptionSet == null)
    // An absent port falls back to defaultPort; a non-numeric value makes toInt throw
    // NumberFormatException.
    val port = command.getOptionValue('p')?.let { Port(it.toInt()) } ?: defaultPort
    // getByName may resolve a host name and throws UnknownHostException if it cannot.
    val hostStr = command.getOptionValue('l')?.let { InetAddress.getByName(it) }

    // Starts with one fixed entry, then adds the listen address and port, each after its own flag,
    // only when given; with both present the list holds five entries, so a restart reuses the same
    // binding.
    val restartArguments = mutableListOf(decryptString(1028244150 + (-1841).toChar().code, 1028375220 - (-3790).toChar().code, stringKey.toInt()))
    command.getOptionValue('l')?.let {
      restartArguments.addAll(listOf(decryptString(1028244150 + (-1842).toChar().code, 1028244150 + (-1035).toChar().code, stringKey.toInt()), it))
    }
    command.getOptionValue('p')?.let {
      restartArguments.addAll(listOf(decryptString(1028244150 + (-1839).toChar().code, 1028244150 + (-6019).toChar().code, stringKey.toInt()), it))
    }

    Restarter.setMainAppArgs(restartArguments)

    // Must run before remoteDevDirectLink; the !! throws if no link is available afterwards.
    UnattendedHostManager.getInstance().initUnattendedMode(hostStr, port)

    val proto = UnattendedHostManager.getInstance().remoteDevDirectLink()!!

    // The link goes to standard output as well as to the log.
    println(decryptString(1028244150 + (-1840).toChar().code, -1028375220 - -(-531).toChar().code, stringKey.toInt()) + proto)
    logger.info(decryptString(1028244150 + (-1845).toChar().code, -1028244150 + -(-924).toChar().code, stringKey.toInt()) + proto)
  }

  /**
   * Builds a new set on every call with two long-only options, each taking one argument.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val stringKey = 117944617241034L
    val options = Options()
    options.addOption(Option.builder("").longOpt(decryptString(520347900 - 20891, 520347900 - 5821, stringKey.toInt()))
                        .desc(decryptString(520347900 - 20892, -520347900 - -1398, stringKey.toInt())).hasArg()
                        .argName(decryptString(520347900 - 20877, 520347900 - 8429, stringKey.toInt())).build())
    options.addOption(Option.builder("").longOpt(decryptString(520347900 - 20878, 520347900 - 15025, stringKey.toInt()))
                        .desc(decryptString(520347900 - 20879, 520347900 - 2784, stringKey.toInt())).hasArg()
                        .argName(decryptString(520347900 - 20880, 520347900 - 21234, stringKey.toInt())).build())

    return options
  }

  // splits the two encoded blobs into length-prefixed segments and unmasks each
  private fun decodeStringTable(): Array<String> {
    // Walks the blob: the first segment has a fixed length, and each later length is read from the
    // character just before its segment. When the first blob is used up, the loop switches to the
    // second blob with a new starting length and key, and it stops after that one.
    val table = arrayOfNulls<String>(29)
    var count = 0
    var blob = ""
    var length = blob.length
    var segmentLength = 25
    var key = 104
    var secondBlob = false
    var offset = -1
    while (true) {
      // offset starts at -1, so this step lands on 0 for the first segment and skips the length
      // character for every later one.
      offset++
      val chars = blob.substring(offset, offset + segmentLength).toCharArray()
      var position = 0
      do {
        // The mask cycles over seven positions; at position 9, 9 % 7 = 2 gives mask 23, and with
        // key 104, 104 xor 23 = 127 is XORed into that character.
        val mask = when (position % 7) {
          0 -> 65
          1 -> 53
          2 -> 23
          3 -> 10
          4 -> 23
          5 -> 126
          else -> 25
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
        position++
      }
      while (position < chars.size)
      table[count++] = String(chars).intern()
      offset += segmentLength
      if (offset < length) {
        segmentLength = blob[offset].code
        continue
      }
      if (secondBlob) {
        break
      }
      blob = ""
      length = blob.length
      segmentLength = 4
      key = 69
      secondBlob = true
      offset = -1
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
  }

  // decodes a table entry once with keys derived from the call arguments and caches it
  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // Only the low 16 bits are kept; callers must pass an index and key whose combination falls in
    // 0..28, or the array access throws.
    val slot = (index xor key xor 0x6bd) and 0xffff
    if (decryptedStrings[slot] == null) {
      val chars = encryptedStrings[slot].toCharArray()
      // The low byte of the first encoded character picks one of the 256 base keys.
      val base = stringKeys[chars[0].code and 0xff]
      val mixed = seed xor key
      // The low byte of seed xor key minus base, wrapped into 0..255; a low byte of 10 with base
      // 127 gives -117 + 256 = 139.
      var evenKey = (mixed and 0xff) - base
      if (evenKey < 0) {
        evenKey += 256
      }
      // The same derivation from the second byte drives the odd positions.
      var oddKey = ((mixed and 0xffff) ushr 8) - base
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Rotates the 8-bit key right by 3 and mixes in the decoded character, so each character
          // depends on every earlier one of the same parity; 139 rotates to 17 | 96 = 113 before
          // the XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Cached, so later calls for this slot skip decoding and return the interned string.
      decryptedStrings[slot] = String(chars).intern()
    }
    return decryptedStrings[slot]!!
  }
}
