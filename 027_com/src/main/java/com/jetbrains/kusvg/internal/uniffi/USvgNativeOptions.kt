/*
 * Holds the native renderer's options (DPI, font families and size, languages, default size, style
 * sheet, rendering modes and font data) as one immutable value.
 */
package com.jetbrains.kusvg.internal.uniffi

/**
 * Parameter order matches the field order FfiConverterTypeUSvgNativeOptions reads and writes.
 */
data class USvgNativeOptions (
    val dpi: kotlin.Double, 
    val defaultFontFamily: kotlin.String, 
    val sansSerifFontFamily: kotlin.String, 
    val serifFontFamily: kotlin.String, 
    val monospaceFontFamily: kotlin.String, 
    val cursiveFontFamily: kotlin.String, 
    val fantasyFontFamily: kotlin.String, 
    val defaultFontSize: kotlin.Double, 
    val languages: List<kotlin.String>, 
    val defaultWidth: kotlin.Double, 
    val defaultHeight: kotlin.Double, 
    val styleSheet: kotlin.String?, 
    val shapeRendering: USvgShapeRendering, 
    val textRendering: USvgTextRendering, 
    val imageRendering: USvgImageRendering, 
    val fonts: List<kotlin.ByteArray>
) {
    /**
     * An empty companion lets extension functions be attached to the type itself.
     */
    companion object
}
