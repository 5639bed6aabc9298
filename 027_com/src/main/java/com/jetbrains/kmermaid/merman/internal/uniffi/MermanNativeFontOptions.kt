/*
 * Holds font data as byte arrays plus an optional family name for each generic font family, passed
 * to MermanEngine.withFontOptions.
 */
package com.jetbrains.kmermaid.merman.internal.uniffi

data class MermanNativeFontOptions (
    val `fonts`: List<ByteArray>
    , val `defaultFontFamily`: kotlin.String?
    , val `sansSerifFontFamily`: kotlin.String?
    , val `serifFontFamily`: kotlin.String?
    , val `monospaceFontFamily`: kotlin.String?
    , val `cursiveFontFamily`: kotlin.String?
    , val `fantasyFontFamily`: kotlin.String?
) {
    companion object
}
