/*
 * Holds an RGB colour packed into one Int and masks out each channel.
 */
package com.jetbrains.tests.specification.dynamic

public data class StatusColor(val value: Int) {
    public val red: Int = (value and 0xff0000) shr 16
    public val green: Int = (value and 0x00ff00) shr 8
    public val blue: Int = (value and 0x0000ff)

    public companion object {
        // Parses the text as hexadecimal, so "ff8000" gives red 255, green 128 and blue 0; text
        // with any non-hex character throws NumberFormatException.
        public fun fromString(value: String): StatusColor {
            val parsedValue = Integer.parseInt(value, 16)
            return StatusColor(parsedValue)
        }
    }
}
