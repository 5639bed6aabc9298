/*
 * Maps a requested dialog name from an external command line to a UI action, and keeps the names
 * it compares against in encoded form. buildEncryptedStrings fills a 15-slot table once, when the
 * file's top-level properties are initialised. decodeString decodes one slot on first request and
 * caches the result. processExternalCommandLine2 decodes names with decodeString and matches them
 * against the request. A match runs an action, the plugin settings page or the full settings
 * dialog; an unknown name shows an error dialog and returns a failing CliResult.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

/**
 * Splits a source string into length-prefixed chunks, XOR-decodes each chunk and stores the chunks
 * one after another in a 15-slot array. It goes through a first source with seed 31 and then a
 * second source with seed 38.
 */
@Suppress("UNCHECKED_CAST")
private fun buildEncryptedStrings(): Array<String> {
    val encryptedString = arrayOfNulls<String>(15)
    var idx = 0
    var string = ""
    // i holds the current source length; it marks where the chunk walk for that source stops.
    var i = string.length
    var chunkSize = 8
    var position = -1
    var seed = 31
    var secondTable = false

    // The position++ at the top skips the length character before each chunk after the first.
    // Example: the first chunk covers [0, 8). position then becomes 8, the next length is read
    // from index 8, and the increment moves the next chunk to start at 9.
    readLoop@ while (true) {
        position++
        val chunk = string.substring(position, position + chunkSize)
        val decrypted = chunk.toCharArray()
        var keyIdx = 0

        // decrypt chunk
        do {
            // The key byte repeats with period 7 over the chunk index, so it restarts for every
            // chunk rather than running on across the source.
            val keyChar: Int = when (keyIdx % 7) {
                0 -> 0x5D
                1 -> 0x55
                2 -> 0x70
                3 -> 0x02
                4 -> 0x4A
                5 -> 0x6A
                else -> 0x55
            }

            // Each character is XORed with seed xor keyChar; the second source gets a different
            // result for the same input only because its seed differs.
            decrypted[keyIdx] = (decrypted[keyIdx].code xor (seed xor keyChar)).toChar()
            keyIdx++
        } while (keyIdx < decrypted.size)

        // idx is not reset between the two sources, so the second source's chunks follow the first
        // source's chunks in the same array.
        val chunkString = String(decrypted).intern()
        encryptedString[idx++] = chunkString

        position += chunkSize
        // Another chunk is read only while the advanced position is still inside the source;
        // otherwise this source is finished.
        if (position < i) {
            // the length of the next chunk is stored right before it
            chunkSize = string[position].code
            continue@readLoop
        }

        // The flag makes the loop stop after the second source instead of swapping sources again.
        if (secondTable) {
            break@readLoop
        }

        // switch to the second table, which uses another seed
        string = ""
        i = string.length
        // The second source starts with a fixed first chunk length of 2 instead of 8, and position
        // resets to -1 so the top-of-loop increment lands on 0.
        chunkSize = 2
        position = -1
        seed = 38
        secondTable = true
    }
    // The unchecked cast relies on the two sources together filling every one of the 15 slots.
    return encryptedString as Array<String>
}

/**
 * Holds decoded results per slot; a null slot means that string has not been decoded yet. It must
 * be declared with the same size as the encoded table, because both use the same index.
 */
private val decodedCache = arrayOfNulls<String?>(15)
private val encryptedStrings: Array<String> = buildEncryptedStrings()

/**
 * Turns index and variant into a table slot, decodes that slot's string with a key derived from
 * variant, salt and the slot's first character, and caches the result. Precondition: the masked
 * index must fall in 0..14, or the array access throws.
 */
private fun decodeString(index: Int, salt: Int, variant: Int): String {
    // calculate and cache index once
    val keyIndex = (index xor variant xor 0xfffff7e2.toInt()) and 0xFFFF

    if (decodedCache[keyIndex] == null)
    {
        // fetch ency str
        val encryptedString = encryptedStrings[keyIndex]

        // The variant doubles as the seed, so the same variant both picks the slot and shapes the
        // key.
        val _seed = variant

        val characters = encryptedString.toCharArray()

        // The substitution value is chosen by the low byte of the first encoded character, read
        // before the decode loop overwrites that character.
        val _saltValue = when(characters[0].code and 0xFF) {
            0 -> 0x4E
            1 -> 0xE6
            2 -> 0x3B
            3 -> 0xF9
            4 -> 0xE9
            5 -> 0x78
            6 -> 0x7A
            7 -> 0x8C
            8 -> 0x51
            9 -> 0x9F
            10 -> 0x4B
            11 -> 0x4A
            12 -> 0x0A
            13 -> 0x36
            14 -> 0xAC
            15 -> 0x74
            16 -> 0xB3
            17 -> 0xCA
            18 -> 0x75
            19 -> 0x77
            20 -> 0x1B
            21 -> 0x28
            22 -> 0xE1
            23 -> 0x4F
            24 -> 0x87
            25 -> 0xD5
            26 -> 0xB1
            27 -> 0x52
            28 -> 0x25
            29 -> 0xF5
            30 -> 0x59
            31 -> 0xEF
            32 -> 0x3C
            33 -> 0x19
            34 -> 0xAB
            35 -> 0xB9
            36 -> 0xFF
            37 -> 0x01
            38 -> 0x0F
            39 -> 0xA7
            40 -> 0xED
            41 -> 0x10
            42 -> 0x4C
            43 -> 0x0D
            44 -> 0x21
            45 -> 0xC9
            46 -> 0x6F
            47 -> 0x8D
            48 -> 0x23
            49 -> 0x0C
            50 -> 0xE7
            51 -> 0xA1
            52 -> 0x1F
            53 -> 0x53
            54 -> 0xFA
            55 -> 0x65
            56 -> 0x5F
            57 -> 0xA2
            58 -> 0xFC
            59 -> 0x2E
            60 -> 0x33
            61 -> 0x86
            62 -> 0xAE
            63 -> 0xD6
            64 -> 0xC7
            65 -> 0x45
            66 -> 0x8B
            67 -> 0x07
            68 -> 0xA0
            69 -> 0x58
            70 -> 0x29
            71 -> 0x1E
            72 -> 0x2D
            73 -> 0xA8
            74 -> 0x0B
            75 -> 0x9E
            76 -> 0x5D
            77 -> 0xC5
            78 -> 0x91
            79 -> 0x79
            80 -> 0x16
            81 -> 0xE8
            82 -> 0x8A
            83 -> 0x71
            84 -> 0x44
            85 -> 0x5A
            86 -> 0xC6
            87 -> 0xCB
            88 -> 0x43
            89 -> 0x20
            90 -> 0xD1
            91 -> 0xC4
            92 -> 0xB6
            93 -> 0x32
            94 -> 0x26
            95 -> 0xDA
            96 -> 0x12
            97 -> 0xC2
            98 -> 0xBC
            99 -> 0x66
            100 -> 0x7B
            101 -> 0x5E
            102 -> 0xF0
            103 -> 0xDE
            104 -> 0xF7
            105 -> 0xCE
            106 -> 0xB8
            107 -> 0x56
            108 -> 0x94
            109 -> 0xE5
            110 -> 0x82
            111 -> 0xFB
            112 -> 0x17
            113 -> 0x30
            114 -> 0xB7
            115 -> 0x2C
            116 -> 0xEE
            117 -> 0x9C
            118 -> 0x81
            119 -> 0x69
            120 -> 0xAF
            121 -> 0x55
            122 -> 0x39
            123 -> 0x03
            124 -> 0x9B
            125 -> 0x95
            126 -> 0xBA
            127 -> 0xDD
            128 -> 0xF2
            129 -> 0xC0
            130 -> 0xB2
            131 -> 0xC3
            132 -> 0x13
            133 -> 0x6E
            134 -> 0x31
            135 -> 0xBE
            136 -> 0x83
            137 -> 0xCC
            138 -> 0xE4
            139 -> 0x1D
            140 -> 0x00
            141 -> 0x38
            142 -> 0x09
            143 -> 0x54
            144 -> 0x6D
            145 -> 0x57
            146 -> 0x7F
            147 -> 0x1A
            148 -> 0xCD
            149 -> 0xDF
            150 -> 0xBD
            151 -> 0x0E
            152 -> 0x67
            153 -> 0x37
            154 -> 0xE3
            155 -> 0xF8
            156 -> 0xD9
            157 -> 0x46
            158 -> 0x3F
            159 -> 0xEA
            160 -> 0xDC
            161 -> 0x9D
            162 -> 0x5B
            163 -> 0xBB
            164 -> 0x42
            165 -> 0x3D
            166 -> 0x76
            167 -> 0xAA
            168 -> 0xD8
            169 -> 0x73
            170 -> 0x63
            171 -> 0x4D
            172 -> 0xB4
            173 -> 0x47
            174 -> 0x70
            175 -> 0x84
            176 -> 0xA4
            177 -> 0xE0
            178 -> 0x3E
            179 -> 0x1C
            180 -> 0xB5
            181 -> 0x5C
            182 -> 0x7D
            183 -> 0x98
            184 -> 0xF3
            185 -> 0x6B
            186 -> 0xD0
            187 -> 0xC1
            188 -> 0xF1
            189 -> 0x3A
            190 -> 0x99
            191 -> 0xEC
            192 -> 0xA9
            193 -> 0xA5
            194 -> 0xF4
            195 -> 0xE2
            196 -> 0x24
            197 -> 0x97
            198 -> 0x6C
            199 -> 0x34
            200 -> 0xB0
            201 -> 0xFD
            202 -> 0x85
            203 -> 0x50
            204 -> 0x41
            205 -> 0x22
            206 -> 0xD4
            207 -> 0xBF
            208 -> 0xF6
            209 -> 0x48
            210 -> 0x2A
            211 -> 0xFE
            212 -> 0xDB
            213 -> 0x72
            214 -> 0x96
            215 -> 0xA6
            216 -> 0x88
            217 -> 0x60
            218 -> 0x04
            219 -> 0xA3
            220 -> 0x02
            221 -> 0x90
            222 -> 0x14
            223 -> 0x18
            224 -> 0xD7
            225 -> 0x7C
            226 -> 0xCF
            227 -> 0x9A
            228 -> 0x40
            229 -> 0x64
            230 -> 0x05
            231 -> 0x7E
            232 -> 0x80
            233 -> 0x89
            234 -> 0x62
            235 -> 0x68
            236 -> 0x08
            237 -> 0x93
            238 -> 0x35
            239 -> 0xD2
            240 -> 0x49
            241 -> 0xAD
            242 -> 0x8E
            243 -> 0x61
            244 -> 0xC8
            245 -> 0x92
            246 -> 0x27
            247 -> 0x6A
            248 -> 0xD3
            249 -> 0x11
            250 -> 0x2B
            251 -> 0x8F
            252 -> 0xEB
            253 -> 0x06
            254 -> 0x15
            else -> 0x2F
        }

        // generate key pair A & B
        var lo = ((_seed xor salt) and 0xFF) - _saltValue
        var hi = (((_seed xor salt) and 0xFFFF) ushr 8) - _saltValue
        // lo comes from the low byte of seed xor salt and hi from the high byte, each minus the
        // substitution value, wrapped into 0..255. Example: seed xor salt = 0x1234 with value 0x40
        // gives lo = 0x34-0x40 = -12, so 244, and hi = 0x12-0x40 = -46, so 210.
        if (lo < 0) lo  += 256
        if (hi < 0) hi  += 256

        // decrypt with alternate key swapping
        for (i in characters.indices)
        {
            // Even positions use key lo and odd positions use key hi, so two independent key
            // streams run interleaved.
            if (i % 2 == 0) {
                characters[i] = (characters[i].code xor lo).toChar()
                // After use, the key rotates right by 3 within 8 bits and is mixed with the
                // decoded character, so each output depends on everything before it at the same
                // parity. Example: lo = 0x01 rotates to 0x20 before the XOR.
                lo = ((lo ushr 3) or (lo shl 5)) xor characters[i].code
                lo = lo and 0xFF
            } else
            {
                characters[i] = (characters[i].code xor hi).toChar()
                hi = ((hi ushr 3) or (hi shl 5)) xor characters[i].code
                hi = hi and 0xFF
            }
        }

        // create deciphered string
        decodedCache[keyIndex] = String(characters).intern()
    }
    // return cached value
    return decodedCache[keyIndex]!!
}

/**
 * Compares the requested name with decoded names one by one and runs the matching branch; every
 * branch that runs an action or opens a dialog returns CliResult.OK.
 */
private suspend fun ShowDialogStarter.processExternalCommandLine2(requestedDialog: String?): CliResult {
        // toInt keeps only the low 32 bits of this Long; that value is the variant passed to every
        // decodeString call below.
        val stringKey = 23429717140688L


        // A null request never equals a decoded string, because decodeString returns a non-null
        // value, so null always reaches the else branch.
        return when(requestedDialog) {
            decodeString(-670554120 - -11064, -670554120 - -4773, stringKey.toInt()) -> {
                invokeAction(decodeString(-670554120 - -11069, 670554120 - 6832, stringKey.toInt()))

                CliResult.OK
            }
            decodeString(-670554120 - -11065, -670554120 - -2197, stringKey.toInt()) -> {
                invokeAction(decodeString(-670554120 - -11074, 670554120 - 13896, stringKey.toInt()))

                CliResult.OK
            }
            decodeString(-670554120 - -11070, 670554120 - 622, stringKey.toInt()) -> {
                invokeAction(decodeString(-670554120 - -11075, -670554120 - -3701, stringKey.toInt()))

                CliResult.OK
            }
            decodeString(-670554120 - -11067, 670554120 - 10858, stringKey.toInt()) -> {
                val project = application.serviceAsync(ProjectManager::class.java).defaultProject

                val configurable = PluginManagerConfigurable()

                try {
                    // disposeUIResources sits in finally so the configurable's UI is released even
                    // if editConfigurable throws.
                    ShowSettingsUtil.getInstance().editConfigurable(project, configurable) } finally {
                    configurable.disposeUIResources()
                }

                CliResult.OK
            }
            decodeString(-670554120 - -11066, -670554120 - -5256, stringKey.toInt()) -> {
                val project = application.serviceAsync(ProjectManager::class.java).defaultProject
                // The settings dialog is opened for the default project with all configurable
                // groups returned by getConfigurableGroups.
                ShowSettingsUtil.getInstance().showSettingsDialog(
                    project,
                    *ShowSettingsUtilImpl.getConfigurableGroups(
                    project,
                    true))
                CliResult.OK
            }
            else -> {
                // The bundle message is formatted with the requested name, or with a decoded
                // fallback text when the request is null.
                val errorMessage = CodeWithMeUnattendedHostBundle.message(
                    decodeString(-670554120 - -11072, 670554120 - 11592, stringKey.toInt()),
                    requestedDialog ?: decodeString(-670554120 - -11073, -670554120 - 259, stringKey.toInt()))
                Messages.showErrorDialog(
                    errorMessage,
                    CommonBundle.message(decodeString(-670554120 - -11078, 670554120 - 6708, stringKey.toInt()))
                )
                // Return code 1 marks the command as failed, and the caller receives the same text
                // that the error dialog showed.
                CliResult(
                    /* returnCode = */ 1,
                    /* message = */ errorMessage)
            }
        }
    }
