/*
 * Runs once-per-process setup for the remote development server when a project opens, then,
 * depending on three looked-up settings, starts listening for connections and writes a session
 * join link to a file. The project activity reads each setting through a method resolved by
 * reflection and decides between a direct listener in unattended mode and a lobby connection. The
 * companion object holds a table of masked strings that the activity and the public property
 * fields decode on demand. The table is filled in the companion's init block, which must run
 * before any property that calls decodeString.
 */
package com.jetbrains.rdserver.internal

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.refactoring.rename.inplace.InplaceRefactoring
import com.intellij.util.application
import com.intellij.util.ui.EdtInvocationManager
import com.jetbrains.codeWithMe.model.ReflectionUtil
import com.jetbrains.rd.platform.codeWithMe.users.CodeWithMeSystemSettings
import com.jetbrains.rd.platform.util.IdeaRdLoggerFactor
import com.jetbrains.rd.util.ILoggerFactory
import com.jetbrains.rd.util.Statics
import com.jetbrains.rdserver.connection.Connector
import com.jetbrains.rdserver.connection.PortConfig
import com.jetbrains.rdserver.lobby.LobbyClient
import com.jetbrains.rdserver.ui.RdServerEdtInvocationManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.io.path.writeText

/**
 * Registered as a project activity, so execute is invoked for each opened project, though the
 * shared flag below limits the real work to the first call.
 */
class RdServerOnProjectOpen : ProjectActivity {

    /**
     * Every failure inside the body, including the explicit error() call, is caught and logged at
     * the end, so execute itself never throws to the platform.
     */
    override suspend fun execute(project: Project) {
        // Narrowing the Long key to Int keeps only its low 32 bits, which is the value mixed into
        // every decodeString index in this method.
        val key = EXECUTE_KEY.toInt()
        try {
            // The flag is set before any setup runs and is never reset here, so if the first call
            // fails partway, later projects still return immediately without retrying.
            if (initiatedListening.getAndSet(true)) {
                return
            }

            // Pushes the IDE-backed logger factory onto the Statics stack so rd logging from the
            // steps below goes through the IDE logger.
            Statics.of<ILoggerFactory>().push(IdeaRdLoggerFactor)

            com.intellij.openapi.rd.util.RdCoroutineHost.init()

            // Replaces the process-wide EDT invocation manager before any connection is made, so
            // code reached from a client uses the server's variant.
            EdtInvocationManager.setEdtInvocationManager(RdServerEdtInvocationManager())

            // Force showing inplace refactoring popups in headless mode
            InplaceRefactoring.setShowBalloonInHeadlessMode(true)

            // The lookup method is resolved reflectively; its own exceptions are rethrown unwrapped
            fun readProperty(property: String): String? {
                val arguments = ReflectionUtil.packArguments(property)
                val method = ReflectionUtil.resolveMethod(5109101531130517676L, EXECUTE_KEY)
                return try {
                    // The method is invoked statically with a null receiver; a non-string result
                    // would fail the cast and land in the outer catch.
                    method.invoke(null, *arguments) as String?
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
            }

            // An absent or non-numeric value yields null, so a malformed port is treated as not
            // configured rather than as an error.
            fun getPortFromProperty(property: String): Int? {
                val propertyValue = readProperty(property)
                return propertyValue?.toIntOrNull()
            }

            fun getPathFromProperty(property: String): Path? {
                val propertyValue = readProperty(property)
                if (propertyValue != null) {
                    // A relative value is resolved against the process working directory.
                    val path = Path.of(propertyValue).toAbsolutePath()
                    return path
                }
                return null
            }

            val listenOnProjectOpenPort = getPortFromProperty(decodeString(-2032574475, -2032569663, key))

            val listenOnInterface = readProperty(decodeString(-2032574476, -2032593120, key))

            val createSessionJoinLinkFileOnProjectOpen = getPathFromProperty(decodeString(-2032574473, -2032569540, key))

            // Both a port and a link file being set is rejected: error() throws
            // IllegalStateException, the outer catch logs it, and nothing else runs.
            if (listenOnProjectOpenPort != null && createSessionJoinLinkFileOnProjectOpen != null) {
                error(decodeString(-2032574474, 2032577655, key))
            }

            if (listenOnProjectOpenPort != null) {
                logger.info(decodeString(-2032574479, 2032576164, key) + listenOnProjectOpenPort + decodeString(-2032574480, -2032586010, key) + listenOnInterface)
                // In unattended mode the connector binds a listener on the port itself; otherwise
                // the port and interface are handed to the lobby client.
                if (UnattendedHostManager.getInstance().isUnattendedMode) {
                    logger.info(decodeString(-2032574477, -2032584257, key) + listenOnProjectOpenPort + decodeString(-2032574478, 2032572853, key) + listenOnInterface)

                    val address = if (listenOnInterface != null) {
                        // Resolution can throw UnknownHostException for a bad name, which ends
                        // setup through the outer catch.
                        InetAddress.getByName(listenOnInterface)
                    } else {
                        null
                    }

                    val tc = Connector.instance()

                    // The connection is bound to the project's lifetime.
                    val lifetime = project.lifetime

                    val connectionManager = application.service<UnattendedHostManager>().connectionManager

                    tc.connect(lifetime, connectionManager, address, PortConfig(listenOnProjectOpenPort), true, true)
                } else {
                    // When no interface was given, a fixed fallback string from the table is used
                    // instead.
                    LobbyClient.getInstance(project).connect(listenOnInterface ?: decodeString(-2032574466, 2032578794, key), listenOnProjectOpenPort)
                }
            }

            // Without a link file path the method ends here, so the lobby URL check and the
            // one-minute wait below only happen when a link file is configured.
            createSessionJoinLinkFileOnProjectOpen ?: return
            logger.info(decodeString(-2032574471, 2032572799, key) + createSessionJoinLinkFileOnProjectOpen)
            if (Files.exists(createSessionJoinLinkFileOnProjectOpen)) {
                logger.info(createSessionJoinLinkFileOnProjectOpen.toString() + decodeString(-2032574472, 2032568201, key))
                // The existing file is moved to a temporary file first, which is then deleted
                val tempFile = Files.createTempFile(createSessionJoinLinkFileOnProjectOpen.parent, "", decodeString(-2032574469, 2032567347, key)).toAbsolutePath()
                Files.move(createSessionJoinLinkFileOnProjectOpen, tempFile)

                logger.info(decodeString(-2032574492, -2032590007, key) + createSessionJoinLinkFileOnProjectOpen + decodeString(-2032574489, -2032568955, key) + tempFile)
                Files.delete(tempFile)
                logger.info(decodeString(-2032574490, -2032592865, key) + tempFile)
            }

            // lobbyUrl is read once here, so the log on the next block prints this value even if
            // the URL is replaced below.
            val lobbyUrl = CodeWithMeSystemSettings.getLobbyUrl()
            run {
                // Only an editable URL still equal to the default is replaced; a user-set or
                // non-editable URL is left as it is.
                if (lobbyUrl.isEditable && lobbyUrl.serverURL == CodeWithMeSystemSettings.DEFAULT_LOBBY_URL) {
                    logger.error(decodeString(-2032574495, -2032588658, key))
                    CodeWithMeSystemSettings.setLobbyUrlToPropertiesComponent(URI(decodeString(-2032574496, -2032593696, key)))
                }
            }

            run {
                logger.info(decodeString(-2032574493, 2032586426, key) + lobbyUrl.serverURL)
                // Blocks for up to one minute; a timeout or failed future propagates to the outer
                // catch and the file is not written.
                val serverURL = LobbyClient.getInstance(project).lobbyUrlFuture().toCompletableFuture().get(1, TimeUnit.MINUTES)
                logger.info(decodeString(-2032574494, -2032596380, key) + serverURL + decodeString(-2032574483, -2032576289, key) + createSessionJoinLinkFileOnProjectOpen)
                // writeText creates the file or overwrites it, using UTF-8 by default.
                createSessionJoinLinkFileOnProjectOpen.writeText(serverURL.toString())
                logger.info(decodeString(-2032574481, -2032575332, key) + serverURL + decodeString(-2032574482, -2032583649, key) + createSessionJoinLinkFileOnProjectOpen)
            }
        } catch (e: Throwable) {
            // The message and the full stack trace are logged at error level.
            Logger.getInstance(javaClass).error(decodeString(-2032574487, 2032581261, key) + e.message, e)
        }
    }

    companion object {
        // Keys mixed into the indices of the string table
        private const val INIT_KEY = 87486731327458L
        /**
         * Also passed to ReflectionUtil.resolveMethod as its second argument.
         */
        private const val EXECUTE_KEY = 124659393185738L

        /**
         * Both arrays share indices: encodedStrings is filled once in init, decodedStrings lazily
         * by decodeString, and every index a caller derives must fall in 0..32.
         */
        private val encodedStrings = arrayOfNulls<String>(33)
        private val decodedStrings = arrayOfNulls<String>(33)

        /**
         * Kotlin runs companion init blocks and property initializers in textual order, so this
         * block must stay above the fields that call decodeString.
         */
        init {
            // Two packed blobs of length-prefixed segments, each masked with its own key
            val count = unpackSegments("", '+'.code, 90, 0)
            // The second call starts at the slot count returned by the first, so its segments are
            // appended after the first blob's.
            unpackSegments("", '\u001c'.code, 123, count)
        }

        @JvmField
        val listenOnProjectOpenPortProperty: String = decodeString(-1752494141, -1752484357, INIT_KEY.toInt())

        // The interface we should listen on
        @JvmField
        val listenOnInterfaceProperty: String = decodeString(-1752494142, -1752475551, INIT_KEY.toInt())

        // Path of the file the session join link is written to
        private val createSessionJoinLinkFileOnProjectOpenProperty: String = decodeString(-1752494083, -1752476650, INIT_KEY.toInt())

        private val logger = Logger.getInstance(RdServerOnProjectOpen::class.java)
        /**
         * Shared by every instance and every project in the process; getAndSet makes the first
         * caller win even under concurrent project opens.
         */
        private val initiatedListening = AtomicBoolean(false)

        // Splits a blob into segments and unmasks each one into the table, returning the next free slot
        private fun unpackSegments(blob: String, firstLength: Int, blobKey: Int, start: Int): Int {
            // count is the next table slot to fill and is returned so a later call can continue
            // from it.
            var count = start
            var segmentLength = firstLength
            // Starting at -1 makes the first increment land on 0, so the first segment has no
            // length prefix and uses firstLength instead.
            var offset = -1
            while (true) {
                offset++
                val chars = blob.substring(offset, offset + segmentLength).toCharArray()
                var position = 0
                // The do-while touches chars[0] before checking the size, so every segment must be
                // at least one character long.
                do {
                    // Each character's mask is blobKey combined with a seven-entry cycle, so
                    // positions 0 and 7 use the same mask.
                    chars[position] = (chars[position].code xor (blobKey xor segmentMask(position % 7))).toChar()
                    position++
                } while (position < chars.size)
                encodedStrings[count++] = String(chars).intern()
                // After a segment, offset points at the next length character; the increment at
                // the loop top skips it. With firstLength 3, the segment covers offsets 0 to 2,
                // the length sits at 3 and the next segment starts at 4.
                offset += segmentLength
                if (offset >= blob.length) {
                    return count
                }
                segmentLength = blob[offset].code
            }
        }

        private fun segmentMask(position: Int): Int = when (position) {
            0 -> 108
            1 -> 33
            2 -> 97
            3 -> 57
            4 -> 2
            5 -> 17
            else -> 64
        }

        // Decodes a table entry once and caches it; the index and masks are derived from the arguments
        private fun decodeString(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits are kept, and the result must land inside the 33-slot table.
            val index = (id xor key xor 0x183f) and 0xffff
            if (decodedStrings[index] == null) {
                val chars = encodedStrings[index]!!.toCharArray()
                // The shift comes from the first stored character before it is unmasked, passed
                // through the byte table.
                val shift = substitution(chars[0].code and 0xff)
                val mixed = seed xor key
                // Subtracting can go negative and is wrapped back into 0..255; for example a low
                // byte of 10 with a shift of 20 gives -10, corrected to 246.
                var evenMask = (mixed and 0xff) - shift
                if (evenMask < 0) {
                    evenMask += 256
                }
                var oddMask = ((mixed and 0xffff) ushr 8) - shift
                if (oddMask < 0) {
                    oddMask += 256
                }
                // Even and odd positions use separate masks, and each mask is updated from the
                // character it just produced, so characters must be decoded in order from the
                // start.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenMask).toChar()
                        // The shifts rotate the 8-bit mask right by three before mixing in the
                        // decoded character; for example a mask of 1 becomes 32 before the XOR.
                        evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddMask).toChar()
                        oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // The decoded value is cached, so later calls with the same index skip decoding
                // and return the same interned string.
                decodedStrings[index] = String(chars).intern()
            }
            return decodedStrings[index]!!
        }

        /**
         * Callers mask the input to 0..255, so the else branch is reached only for 255.
         */
        private fun substitution(value: Int): Int = when (value) {
            0 -> 229; 1 -> 25; 2 -> 170; 3 -> 15; 4 -> 216; 5 -> 132; 6 -> 31; 7 -> 141
            8 -> 48; 9 -> 220; 10 -> 12; 11 -> 61; 12 -> 178; 13 -> 11; 14 -> 213; 15 -> 10
            16 -> 47; 17 -> 251; 18 -> 94; 19 -> 101; 20 -> 52; 21 -> 153; 22 -> 182; 23 -> 222
            24 -> 67; 25 -> 9; 26 -> 237; 27 -> 134; 28 -> 85; 29 -> 199; 30 -> 226; 31 -> 150
            32 -> 210; 33 -> 215; 34 -> 116; 35 -> 129; 36 -> 111; 37 -> 118; 38 -> 43; 39 -> 235
            40 -> 193; 41 -> 80; 42 -> 57; 43 -> 168; 44 -> 133; 45 -> 242; 46 -> 147; 47 -> 165
            48 -> 240; 49 -> 115; 50 -> 138; 51 -> 191; 52 -> 144; 53 -> 19; 54 -> 158; 55 -> 218
            56 -> 204; 57 -> 136; 58 -> 104; 59 -> 58; 60 -> 8; 61 -> 106; 62 -> 175; 63 -> 82
            64 -> 214; 65 -> 114; 66 -> 74; 67 -> 221; 68 -> 169; 69 -> 62; 70 -> 130; 71 -> 154
            72 -> 105; 73 -> 14; 74 -> 35; 75 -> 56; 76 -> 135; 77 -> 51; 78 -> 39; 79 -> 88
            80 -> 84; 81 -> 145; 82 -> 163; 83 -> 183; 84 -> 157; 85 -> 68; 86 -> 185; 87 -> 232
            88 -> 93; 89 -> 5; 90 -> 96; 91 -> 16; 92 -> 102; 93 -> 78; 94 -> 7; 95 -> 195
            96 -> 140; 97 -> 174; 98 -> 225; 99 -> 143; 100 -> 239; 101 -> 69; 102 -> 188; 103 -> 236
            104 -> 167; 105 -> 217; 106 -> 177; 107 -> 109; 108 -> 205; 109 -> 253; 110 -> 122; 111 -> 83
            112 -> 77; 113 -> 194; 114 -> 100; 115 -> 189; 116 -> 38; 117 -> 46; 118 -> 36; 119 -> 1
            120 -> 65; 121 -> 246; 122 -> 196; 123 -> 245; 124 -> 29; 125 -> 32; 126 -> 211; 127 -> 20
            128 -> 250; 129 -> 26; 130 -> 159; 131 -> 59; 132 -> 117; 133 -> 227; 134 -> 49; 135 -> 249
            136 -> 166; 137 -> 164; 138 -> 146; 139 -> 142; 140 -> 149; 141 -> 79; 142 -> 99; 143 -> 148
            144 -> 22; 145 -> 207; 146 -> 124; 147 -> 180; 148 -> 179; 149 -> 44; 150 -> 255; 151 -> 23
            152 -> 228; 153 -> 125; 154 -> 152; 155 -> 75; 156 -> 184; 157 -> 209; 158 -> 53; 159 -> 13
            160 -> 24; 161 -> 231; 162 -> 252; 163 -> 28; 164 -> 201; 165 -> 244; 166 -> 89; 167 -> 60
            168 -> 162; 169 -> 55; 170 -> 230; 171 -> 176; 172 -> 107; 173 -> 6; 174 -> 181; 175 -> 234
            176 -> 81; 177 -> 66; 178 -> 120; 179 -> 91; 180 -> 27; 181 -> 254; 182 -> 224; 183 -> 212
            184 -> 70; 185 -> 76; 186 -> 18; 187 -> 103; 188 -> 0; 189 -> 45; 190 -> 2; 191 -> 127
            192 -> 3; 193 -> 92; 194 -> 97; 195 -> 86; 196 -> 63; 197 -> 161; 198 -> 139; 199 -> 198
            200 -> 108; 201 -> 197; 202 -> 172; 203 -> 123; 204 -> 206; 205 -> 112; 206 -> 151; 207 -> 54
            208 -> 128; 209 -> 238; 210 -> 233; 211 -> 202; 212 -> 155; 213 -> 203; 214 -> 17; 215 -> 121
            216 -> 171; 217 -> 33; 218 -> 34; 219 -> 21; 220 -> 90; 221 -> 160; 222 -> 40; 223 -> 219
            224 -> 119; 225 -> 50; 226 -> 208; 227 -> 73; 228 -> 241; 229 -> 110; 230 -> 156; 231 -> 192
            232 -> 173; 233 -> 223; 234 -> 131; 235 -> 137; 236 -> 248; 237 -> 98; 238 -> 186; 239 -> 113
            240 -> 71; 241 -> 126; 242 -> 87; 243 -> 4; 244 -> 72; 245 -> 64; 246 -> 200; 247 -> 30
            248 -> 42; 249 -> 95; 250 -> 243; 251 -> 37; 252 -> 247; 253 -> 190; 254 -> 41
            else -> 187
        }
    }
}
