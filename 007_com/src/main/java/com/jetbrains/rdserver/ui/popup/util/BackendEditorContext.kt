/*
 * Keeps one nullable string in the companion, written by setText and read by getText, and creates
 * the key for an editor's last InputEvent, named by the first string decodeStrings returns.
 */
package com.jetbrains.rdserver.ui.popup.util

import com.intellij.openapi.util.Key

import java.awt.event.InputEvent

class BackendEditorContext {
    companion object {
        private var flag: String? = null

        /**
         * Runs once, when the companion is first initialized: a non-null value is reset to an
         * empty string, while null stays null.
         */
        init {
            if (getText() != null) {
                setText("")
            }
        }

        val editorLastEventKey : Key<InputEvent> = Key.create(decodeStrings("", 21)[0])

        fun setText(value: String?) {
            flag = value
        }

        fun getText(): String? {
            return flag
        }

        // Splits the blob into length-prefixed chunks and unmasks each one.
        private fun decodeStrings(blob: String, firstLength: Int): List<String> {
            val result = ArrayList<String>()
            var length = firstLength
            var start = 0
            while (true) {
                val chars = blob.substring(start, start + length).toCharArray()
                for (i in chars.indices) {
                    val mask = when (i % 7) {
                        0 -> 112
                        1 -> 42
                        2 -> 110
                        3 -> 36
                        4 -> 111
                        5 -> 39
                        else -> 121
                    }
                    chars[i] = (chars[i].code xor (31 xor mask)).toChar()
                }
                result.add(String(chars).intern())
                start += length
                if (start >= blob.length) {
                    break
                }
                // Each later chunk is preceded by one char whose code is its length, so code 3
                // means the next three chars form the chunk.
                length = blob[start].code
                start++
            }
            return result
        }
    }
}
