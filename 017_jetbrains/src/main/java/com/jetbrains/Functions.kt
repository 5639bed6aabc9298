/*
 * String extensions for Base64 round trips; both directions treat text as UTF-8 bytes.
 */
package com.jetbrains

import java.nio.charset.StandardCharsets
import java.util.Base64

fun String.base64Encode(): String = Base64.getEncoder().encodeToString(this.toByteArray())
fun String.base64Decode() = String(Base64.getDecoder().decode(this), StandardCharsets.UTF_8)
