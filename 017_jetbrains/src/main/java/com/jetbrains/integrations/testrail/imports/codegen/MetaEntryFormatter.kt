/*
 * Turns one metadata entry into Kotlin pair source: the escaped key becomes a triple-quoted raw
 * string, and the value becomes one too or the literal null, for example """k""" to null.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.escapeForRawStrings

internal object MetaEntryFormatter : (Map.Entry<String, String?>) -> String {

  override fun invoke(entry: Map.Entry<String, String?>): String {
    val (rawKey, rawValue) = entry
    val key = rawKey.escapeForRawStrings()
    val value = rawValue?.escapeForRawStrings()
    return if (value == null) {
      "\"\"\"$key\"\"\" to null"
    } else {
      "\"\"\"$key\"\"\" to \"\"\"$value\"\"\""
    }
  }
}
