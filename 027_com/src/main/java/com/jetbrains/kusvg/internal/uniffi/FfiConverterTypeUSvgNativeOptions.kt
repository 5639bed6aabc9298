/*
 * Converts USvgNativeOptions to and from a ByteBuffer as a flat run of sixteen fields, handing
 * each field to the converter for its type. read, allocationSize and write all walk the fields in
 * one fixed order. No tags or separators are written, so a field's position is its only identity.
 * allocationSize adds up the per-field sizes for the same fields that write emits.
 */
package com.jetbrains.kusvg.internal.uniffi

import java.nio.ByteBuffer

object FfiConverterTypeUSvgNativeOptions : FfiConverterRustBuffer<USvgNativeOptions> {
        /**
         * Fields are consumed by position and passed to the constructor by position. Reading order
         * must therefore match both the parameter order of USvgNativeOptions and the order used in
         * write. Swapping two same-typed fields, such as two font-family strings, would mix their
         * values without any error.
         */
        override fun read(buf: ByteBuffer): USvgNativeOptions {
            return USvgNativeOptions(
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterTypeUSvgShapeRendering.read(buf),
            FfiConverterTypeUSvgTextRendering.read(buf),
            FfiConverterTypeUSvgImageRendering.read(buf),
            FfiConverterSequenceByteArray.read(buf),
        )
    }

        /**
         * Returns the sum of each field's converter size. It must cover exactly the fields that
         * write emits, or the computed size will disagree with what is written.
         */
        override fun allocationSize(value: USvgNativeOptions): ULong {
            return FfiConverterDouble.allocationSize(value.dpi) +
                FfiConverterString.allocationSize(value.defaultFontFamily) +
                FfiConverterString.allocationSize(value.sansSerifFontFamily) +
                FfiConverterString.allocationSize(value.serifFontFamily) +
                FfiConverterString.allocationSize(value.monospaceFontFamily) +
                FfiConverterString.allocationSize(value.cursiveFontFamily) +
                FfiConverterString.allocationSize(value.fantasyFontFamily) +
                FfiConverterDouble.allocationSize(value.defaultFontSize) +
                FfiConverterSequenceString.allocationSize(value.languages) +
                FfiConverterDouble.allocationSize(value.defaultWidth) +
                FfiConverterDouble.allocationSize(value.defaultHeight) +
                FfiConverterOptionalString.allocationSize(value.styleSheet) +
                FfiConverterTypeUSvgShapeRendering.allocationSize(value.shapeRendering) +
                FfiConverterTypeUSvgTextRendering.allocationSize(value.textRendering) +
                FfiConverterTypeUSvgImageRendering.allocationSize(value.imageRendering) +
                FfiConverterSequenceByteArray.allocationSize(value.fonts)
    }

        /**
         * Appends the fields in the order read expects. A field added to USvgNativeOptions needs
         * the same position in read, allocationSize and write.
         */
        override fun write(value: USvgNativeOptions, buf: ByteBuffer) {
            FfiConverterDouble.write(value.dpi, buf)
            FfiConverterString.write(value.defaultFontFamily, buf)
            FfiConverterString.write(value.sansSerifFontFamily, buf)
            FfiConverterString.write(value.serifFontFamily, buf)
            FfiConverterString.write(value.monospaceFontFamily, buf)
            FfiConverterString.write(value.cursiveFontFamily, buf)
            FfiConverterString.write(value.fantasyFontFamily, buf)
            FfiConverterDouble.write(value.defaultFontSize, buf)
            FfiConverterSequenceString.write(value.languages, buf)
            FfiConverterDouble.write(value.defaultWidth, buf)
            FfiConverterDouble.write(value.defaultHeight, buf)
            // styleSheet is nullable, so it goes through the optional-string converter rather than
            // the plain string one.
            FfiConverterOptionalString.write(value.styleSheet, buf)
            FfiConverterTypeUSvgShapeRendering.write(value.shapeRendering, buf)
            FfiConverterTypeUSvgTextRendering.write(value.textRendering, buf)
            FfiConverterTypeUSvgImageRendering.write(value.imageRendering, buf)
            FfiConverterSequenceByteArray.write(value.fonts, buf)
    }
}
