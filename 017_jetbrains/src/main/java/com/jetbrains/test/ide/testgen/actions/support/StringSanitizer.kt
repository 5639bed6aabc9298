package com.jetbrains.test.ide.testgen.actions.support

/**
 * Turns text into a Java identifier: each invalid character becomes `_`, and a non-start first
 * character gets a `_` prefix, so "1 a" becomes "_1_a".
 */
object StringSanitizer {

  fun sanitize(name: String): String {
    val result = StringBuilder(name.length)
    for (element in name) {
      if (Character.isJavaIdentifierPart(element)) {
        if (result.isEmpty() && !Character.isJavaIdentifierStart(element)) {
          result.append("_")
        }
        result.append(element)
      }
      else {
        result.append("_")
      }
    }
    return result.toString()
  }

}
