/*
 * Shared JSON instance for this module that tolerates extra fields when decoding.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.json.Json

internal val myJson = Json {
  ignoreUnknownKeys = true
}
