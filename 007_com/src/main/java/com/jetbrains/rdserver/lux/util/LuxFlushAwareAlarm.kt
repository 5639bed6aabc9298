/*
 * Watches a component adapter for a stall in which drawing operations pile up but no flush
 * arrives, and tries to bring the window's Swing painting back. The alarm reschedules inspect() on
 * a pooled thread every flushAwareIntervalMs, and notifyFlush() resets the idle timer that
 * inspect() compares against. When the adapter is bound, has pending draw operations and has not
 * flushed within the interval, inspect() snapshots the repaint manager, buffer strategy, vsync
 * flag and a root pane flag. Depending on companion settings, it then logs that snapshot, applies
 * recovery steps, and launches a forced flush on the EDT. Setting names, log texts and reflected
 * member names are decoded at run time by decrypt() from tables built in unpackStrings().
 */
package com.jetbrains.rdserver.lux.util

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.Alarm
import com.jetbrains.codeWithMe.model.ReflectionUtil
import com.jetbrains.rd.platform.codeWithMe.lux.util.setField
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import com.sun.java.swing.SwingUtilities3
import java.lang.reflect.InvocationTargetException
import java.time.Instant
import javax.swing.RepaintManager
import javax.swing.RootPaneContainer
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Periodically inspects the rendering state of the adapter's window via reflection and, when enabled,
 * tries to recover it.
 */
internal class LuxFlushAwareAlarm(private val adapter: LuxComponentAdapter) :
    Alarm(Alarm.ThreadToUse.POOLED_THREAD, adapter.disposable) {

    companion object {
        /**
         * Only its low 32 bits are used in the decrypt calls below, through toInt(). The full
         * value is passed to invokeResolved.
         */
        private const val STATIC_KEY = 87329421180114L

        /**
         * Companion properties are initialized in textual order. Both arrays must stay above the
         * first decrypt call, or decrypt would read tables that are still null and fail during
         * class initialization.
         */
        private val encryptedStrings: Array<String?> = unpackStrings()
        /**
         * Cache of decoded strings indexed by the same slot as encryptedStrings. Each slot is
         * decoded at most once, and later calls return the interned result.
         */
        private val decryptedStrings = arrayOfNulls<String>(45)

        private val FLUSH_AWARE_ENABLED_KEY = decrypt(148845026, -148837632, STATIC_KEY.toInt())
        private val FLUSH_AWARE_INFORM_KEY = decrypt(148845037, 148857028, STATIC_KEY.toInt())
        private val FLUSH_AWARE_INTERVAL_KEY = decrypt(148845036, -148860634, STATIC_KEY.toInt())
        private val FLUSH_AWARE_FIRST_FLUSH_DELAY_KEY = decrypt(148845039, 148862600, STATIC_KEY.toInt())
        private val FLUSH_AWARE_FORCE_FLUSH_KEY = decrypt(148845038, 148838270, STATIC_KEY.toInt())
        private val FLUSH_AWARE_AUTO_RECOVERY = decrypt(148845033, -148838876, STATIC_KEY.toInt())

        /**
         * A missing setting falls back to true, but any present value other than "true"
         * (case-insensitive) gives false. For example, "yes" disables the feature.
         */
        private val flushAwareEnabled =
            readSetting(decrypt(148845029, -148859738, STATIC_KEY.toInt()))?.toBoolean() ?: true
        private val flushAwareInformEnabled =
            readSetting(decrypt(148845028, 148833292, STATIC_KEY.toInt()))?.toBoolean() ?: true
        /**
         * A missing or non-integer value falls back to 100 ms. For example, "abc" yields 100. This
         * value is both the idle threshold in inspect() and the period between inspections.
         */
        private val flushAwareIntervalMs =
            readSetting(decrypt(148845031, -148843411, STATIC_KEY.toInt()))?.toIntOrNull() ?: 100
        /**
         * Delay before the first inspection only. Later ones use flushAwareIntervalMs.
         */
        private val flushAwareFirstFlushDelayMs =
            readSetting(decrypt(148845030, 148853353, STATIC_KEY.toInt()))?.toIntOrNull() ?: 2000
        private val flushAwareForceFlush =
            readSetting(decrypt(148845025, 148846745, STATIC_KEY.toInt()))?.toBoolean() ?: true
        private val flushAwareAutoRecovery =
            readSetting(decrypt(148845024, -148838681, STATIC_KEY.toInt()))?.toBoolean() ?: true

        private val logger: Logger = logger<LuxFlushAwareAlarm>()

        // Reads a setting through the method that ReflectionUtil resolves for it.
        private fun readSetting(name: String): String? =
            invokeResolved(-4756062024607620172L, STATIC_KEY, null, ReflectionUtil.arguments(name)) as String?

        // Calls the method that ReflectionUtil resolves for the id and rethrows what the call itself threw.
        private fun invokeResolved(methodId: Long, key: Long, target: Any?, arguments: Array<out Any?>): Any? {
            // The method is looked up anew on every call and is not cached here.
            val method = ReflectionUtil.resolveMethod(methodId, key)
            try {
                // A static method is invoked with a null target, as readSetting does. Other
                // callers pass a constructor or other object as the target.
                return method.invoke(target, *arguments)
            } catch (e: InvocationTargetException) {
                // Unwraps the reflective wrapper so callers see the exception the invoked method
                // threw. Other reflection failures, such as access errors, propagate unchanged.
                throw e.targetException
            }
        }

        // Splits the packed tables into their length-prefixed entries and unmasks each entry.
        private fun unpackStrings(): Array<String?> {
            // Both tables write into this one array in order, so their combined entry count must
            // not exceed 45.
            val strings = arrayOfNulls<String>(45)
            var count = 0
            // Each tuple holds the packed text, the length of its first entry, and a per-table
            // mask that is combined with the positional mask below.
            for ((packed, firstLength, mask) in listOf(Triple("", 7, 16), Triple("", 25, 67))) {
                var offset = 0
                var length = firstLength
                while (true) {
                    // Every entry after the first is preceded by one char holding its length. A
                    // length that runs past the end of the text makes substring throw.
                    val chars = packed.substring(offset, offset + length).toCharArray()
                    for (position in chars.indices) {
                        // The positional mask repeats every 7 chars, so chars 0, 7 and 14 of an
                        // entry share the same value.
                        val chunkMask = when (position % 7) {
                            0 -> 62
                            1 -> 61
                            2 -> 50
                            3 -> 70
                            4 -> 81
                            5 -> 92
                            else -> 21
                        }
                        chars[position] = (chars[position].code xor (mask xor chunkMask)).toChar()
                    }
                    // count keeps growing across the second table, so its entries follow those of
                    // the first.
                    strings[count++] = String(chars).intern()
                    offset += length
                    // Stops once the offset reaches the end. Otherwise the char at the offset is
                    // read as the next entry's length and skipped.
                    if (offset >= packed.length) break
                    length = packed[offset].code
                    offset++
                }
            }
            return strings
        }

        // Decodes the table entry picked by index and key once and caches the result.
        private fun decrypt(index: Int, mask: Int, key: Int): String {
            // Only the low 16 bits survive, and the resulting slot must be below 45 to fit both
            // arrays.
            val slot = (index xor key xor 0xffff8d17.toInt()) and 0xffff
            val cached = decryptedStrings[slot]
            if (cached != null) return cached
            // Fails with a NullPointerException if the slot was never filled by unpackStrings().
            val chars = encryptedStrings[slot]!!.toCharArray()
            // The seed is chosen by the low byte of the entry's first char. The when covers 0 to
            // 254, and 255 falls to the else branch.
            val seed = when (chars[0].code and 0xff) {
                0 -> 212
                1 -> 74
                2 -> 183
                3 -> 184
                4 -> 132
                5 -> 98
                6 -> 129
                7 -> 134
                8 -> 148
                9 -> 171
                10 -> 180
                11 -> 81
                12 -> 196
                13 -> 174
                14 -> 248
                15 -> 251
                16 -> 11
                17 -> 72
                18 -> 45
                19 -> 200
                20 -> 52
                21 -> 66
                22 -> 250
                23 -> 245
                24 -> 13
                25 -> 0
                26 -> 217
                27 -> 175
                28 -> 145
                29 -> 142
                30 -> 199
                31 -> 139
                32 -> 27
                33 -> 221
                34 -> 54
                35 -> 69
                36 -> 198
                37 -> 14
                38 -> 15
                39 -> 235
                40 -> 178
                41 -> 1
                42 -> 195
                43 -> 164
                44 -> 130
                45 -> 207
                46 -> 237
                47 -> 28
                48 -> 102
                49 -> 214
                50 -> 131
                51 -> 156
                52 -> 122
                53 -> 152
                54 -> 236
                55 -> 168
                56 -> 192
                57 -> 219
                58 -> 120
                59 -> 233
                60 -> 228
                61 -> 182
                62 -> 215
                63 -> 56
                64 -> 231
                65 -> 100
                66 -> 201
                67 -> 50
                68 -> 216
                69 -> 87
                70 -> 160
                71 -> 67
                72 -> 73
                73 -> 135
                74 -> 136
                75 -> 65
                76 -> 137
                77 -> 119
                78 -> 29
                79 -> 203
                80 -> 55
                81 -> 2
                82 -> 101
                83 -> 107
                84 -> 147
                85 -> 85
                86 -> 230
                87 -> 89
                88 -> 210
                89 -> 189
                90 -> 79
                91 -> 49
                92 -> 31
                93 -> 128
                94 -> 82
                95 -> 68
                96 -> 124
                97 -> 59
                98 -> 117
                99 -> 17
                100 -> 32
                101 -> 154
                102 -> 93
                103 -> 104
                104 -> 61
                105 -> 43
                106 -> 76
                107 -> 158
                108 -> 16
                109 -> 108
                110 -> 4
                111 -> 57
                112 -> 194
                113 -> 225
                114 -> 36
                115 -> 140
                116 -> 163
                117 -> 155
                118 -> 181
                119 -> 75
                120 -> 111
                121 -> 5
                122 -> 83
                123 -> 241
                124 -> 243
                125 -> 173
                126 -> 35
                127 -> 90
                128 -> 165
                129 -> 208
                130 -> 172
                131 -> 99
                132 -> 116
                133 -> 26
                134 -> 179
                135 -> 222
                136 -> 40
                137 -> 105
                138 -> 48
                139 -> 63
                140 -> 96
                141 -> 159
                142 -> 150
                143 -> 220
                144 -> 60
                145 -> 193
                146 -> 244
                147 -> 211
                148 -> 38
                149 -> 51
                150 -> 226
                151 -> 103
                152 -> 39
                153 -> 46
                154 -> 252
                155 -> 162
                156 -> 37
                157 -> 3
                158 -> 91
                159 -> 255
                160 -> 127
                161 -> 109
                162 -> 133
                163 -> 177
                164 -> 22
                165 -> 95
                166 -> 149
                167 -> 126
                168 -> 113
                169 -> 188
                170 -> 249
                171 -> 47
                172 -> 254
                173 -> 232
                174 -> 227
                175 -> 161
                176 -> 144
                177 -> 18
                178 -> 123
                179 -> 176
                180 -> 7
                181 -> 121
                182 -> 25
                183 -> 205
                184 -> 197
                185 -> 77
                186 -> 110
                187 -> 157
                188 -> 34
                189 -> 170
                190 -> 71
                191 -> 213
                192 -> 115
                193 -> 218
                194 -> 151
                195 -> 253
                196 -> 80
                197 -> 53
                198 -> 97
                199 -> 187
                200 -> 141
                201 -> 138
                202 -> 246
                203 -> 118
                204 -> 94
                205 -> 62
                206 -> 84
                207 -> 125
                208 -> 202
                209 -> 41
                210 -> 78
                211 -> 21
                212 -> 186
                213 -> 169
                214 -> 190
                215 -> 153
                216 -> 9
                217 -> 33
                218 -> 23
                219 -> 114
                220 -> 206
                221 -> 240
                222 -> 229
                223 -> 191
                224 -> 224
                225 -> 234
                226 -> 185
                227 -> 106
                228 -> 58
                229 -> 8
                230 -> 223
                231 -> 204
                232 -> 209
                233 -> 12
                234 -> 6
                235 -> 44
                236 -> 239
                237 -> 30
                238 -> 42
                239 -> 19
                240 -> 146
                241 -> 238
                242 -> 64
                243 -> 92
                244 -> 247
                245 -> 166
                246 -> 88
                247 -> 86
                248 -> 143
                249 -> 20
                250 -> 70
                251 -> 112
                252 -> 10
                253 -> 24
                254 -> 167
                else -> 242
            }
            // Two starting keys come from the low and second bytes of mask xor key, each lowered
            // by the seed and wrapped into 0..255. For example, a byte of 10 with seed 200 gives
            // -190, then 66.
            val bits = mask xor key
            var evenKey = (bits and 0xff) - seed
            if (evenKey < 0) evenKey += 256
            var oddKey = ((bits and 0xffff) ushr 8) - seed
            if (oddKey < 0) oddKey += 256
            // Even and odd positions use separate running keys.
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    // After each char, the 8-bit key is rotated right by 3 and mixed with the char
                    // just decoded. For example, key 1 rotates to 32. Each char therefore depends
                    // on every earlier char of the same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
            }
            val decrypted = String(chars).intern()
            decryptedStrings[slot] = decrypted
            return decrypted
        }
    }

    /**
     * Set at construction, so the first idle interval counts from creation until notifyFlush() is
     * called.
     */
    private var lastFlushTime = Instant.now()

    init {
        // When disabled, nothing is scheduled. Because only inspect() reschedules itself, no
        // inspection ever runs.
        if (flushAwareEnabled) {
            // Schedule first inspection.
            addRequest({ inspect() }, flushAwareFirstFlushDelayMs)
        }
    }

    /**
     * Each call pushes back the idle check in inspect(). A call between inspections prevents that
     * round's diagnostics and recovery.
     */
    fun notifyFlush() {
        lastFlushTime = Instant.now()
    }

    /**
     * Runs on a pooled thread from the alarm. Swing and AWT members are read here directly, and
     * only the forced flush is sent to the EDT.
     */
    private fun inspect() {
        // The same key feeds the string decoding, through its low 32 bits, and the reflective
        // calls below.
        val key = 87827722503582L
        val stringKey = key.toInt()
        // Example: with the default 100 ms interval, a last flush 250 ms ago and 3 pending
        // operations trigger the block below. A flush 80 ms ago only reschedules.
        val timeSinceLastFlushMs = Instant.now().toEpochMilli() - lastFlushTime.toEpochMilli()

        val drawOperationsCollected = adapter.drawOperationsCollected()

        // All three conditions are required: a bound adapter, a nonzero count of pending draw
        // operations, and an idle time strictly above the interval.
        if (adapter.isBound() && drawOperationsCollected > 0 && timeSinceLastFlushMs > flushAwareIntervalMs) {
            // Get data for inspection.
            val window = adapter.window
            // Throws ClassCastException if the window is not a RootPaneContainer. After this line,
            // the window is smart-cast for the later rootPane access.
            window as RootPaneContainer
            // Any exception thrown from here on leaves inspect() before the rescheduling at its
            // end, so no further inspections are queued.
            val repaintManager = RepaintManager.currentManager(window)!!

            // Last part of the class name of the value read from the repaint manager.
            val propertyClassName =
                repaintManager.memberValue(decrypt(63703179, 63722453, stringKey))!!.javaClass.name.split("").last()

            // Captured once. The recovery steps below act on this snapshot, not on a fresh read.
            val bufferStrategy = window.bufferStrategy
            val vsyncRequested = SwingUtilities3.isVsyncRequested(window)

            val rootPane = (window as RootPaneContainer).rootPane
            // Comparing with true makes a missing property, null or a non-Boolean value count as
            // unset.
            val rootPaneFlag = rootPane.memberValue(decrypt(63703180, -63725950, stringKey)) == true

            if (flushAwareInformEnabled) {
                // Empty when forced flushing is off, so that part drops out of the message.
                val forcedFlushText = if (flushAwareForceFlush) decrypt(63703183, 63703813, stringKey) else ""

                // Decoded fragments alternate with the measured values. trimIndent() then strips
                // the common leading whitespace of the joined text.
                val message = (decrypt(63703182, 63731732, stringKey) + timeSinceLastFlushMs +
                    decrypt(63703169, -63723990, stringKey) + drawOperationsCollected +
                    decrypt(63703168, 63723630, stringKey) + forcedFlushText +
                    decrypt(63703171, 63713405, stringKey) + propertyClassName +
                    decrypt(63703170, -63718971, stringKey) + bufferStrategy +
                    decrypt(63703173, -63723930, stringKey) + vsyncRequested +
                    decrypt(63703172, -63719921, stringKey) + rootPaneFlag +
                    decrypt(63703175, -63707997, stringKey)).trimIndent()

                logger.warn(message)
            }

            // Recovery runs in a fixed order: repaint manager value, buffer strategy, vsync, then
            // the root pane flag. Each step is skipped when the snapshot shows it is not needed.
            if (flushAwareAutoRecovery) {
                logger.info(decrypt(63703174, 63702253, stringKey))

                // Replace the repaint manager's value with a new instance unless its class name already matches.
                logger.info(decrypt(63703193, 63733669, stringKey))
                // Compares against the trimmed class name from the snapshot, so a matching value
                // is left in place.
                if (propertyClassName != decrypt(63703192, -63729227, stringKey)) {
                    logger.info(decrypt(63703195, -63732182, stringKey))
                    // The class is loaded by decoded name, and its no-argument constructor is
                    // passed as the target of a resolved method called with true before it is
                    // used.
                    val constructor =
                        Class.forName(decrypt(63703194, -63712942, stringKey)).getDeclaredConstructor().apply {
                            invokeResolved(-8702450786388724053L, key, this, ReflectionUtil.arguments(true))
                        }
                    // The constructor is the target of another resolved method, called with an
                    // empty argument array. The returned object is what gets stored in the repaint
                    // manager.
                    val strategyInstance =
                        invokeResolved(-8908656807076480178L, key, constructor, ReflectionUtil.arguments(arrayOf<Any>()))
                    // Writes the new object into the repaint manager field named by the decoded
                    // string. This replaces the value that was inspected.
                    repaintManager.setField(decrypt(63703197, -63723279, stringKey), strategyInstance)
                }
                logger.info(decrypt(63703196, 63708511, stringKey))

                // Create a buffer strategy when the window has none.
                if (bufferStrategy == null) {
                    logger.info(decrypt(63703199, -63725815, stringKey))
                    // Requests a strategy with two buffers, and only when the window had none at
                    // snapshot time.
                    window.createBufferStrategy(2)
                }
                logger.info(decrypt(63703198, -63719395, stringKey))

                // Request vsync for the window when it is not requested yet.
                if (!vsyncRequested) {
                    logger.info(decrypt(63703185, 63706050, stringKey))
                    // Changes only the vsync request flag for this window. Whether vsync actually
                    // happens is decided elsewhere in Swing.
                    SwingUtilities3.setVsyncRequested(window, true)
                }
                logger.info(decrypt(63703184, 63726950, stringKey))

                // Set the root pane flag when it is not set.
                if (!rootPaneFlag) {
                    // The root pane is fetched again here, and the field is set to true through
                    // the setField helper.
                    logger.info(decrypt(63703187, -63728972, stringKey))
                    (window as RootPaneContainer).rootPane.setField(decrypt(63703189, -63728938, stringKey), true)
                }
            }

            // Runs independently of the recovery setting, and also when inform and recovery are
            // both off.
            if (flushAwareForceFlush) {
                // Run the forced flush on the EDT.
                @Suppress("EXPERIMENTAL_API_USAGE")
                adapter.lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement() + ClientId.coroutineContext()) {
                    // Launched in the adapter's lifetime scope, so it is cancelled with that
                    // lifetime. Any modality lets it run while a modal dialog is open, and the
                    // current ClientId is carried into the coroutine. inspect() does not wait for
                    // it.
                    flushInspection(this@LuxFlushAwareAlarm)
                }
            }
        }

        // Schedule the next inspection unless the alarm is disposed.
        if (isDisposed) return
        // Each inspection queues exactly one successor, forming a chain with a period of
        // flushAwareIntervalMs that ends once the alarm is disposed.
        addRequest({ inspect() }, flushAwareIntervalMs)
    }
}

/**
 * Looks up a Kotlin property by name on the receiver's runtime class, makes it accessible even
 * when private, and returns its value. If no property has that name, it returns null, and the
 * first property with a matching name is used.
 */
@Suppress("UNCHECKED_CAST")
private fun Any.memberValue(name: String): Any? {
    // The cast to KProperty1<Any, *> is unchecked, so as? succeeds for any matching property and
    // only guards the type of the reflection object.
    val field = this::class.memberProperties.firstOrNull { it.name == name } as? KProperty1<Any, *> ?: return null
    field.isAccessible = true
    return field.get(this)
}
