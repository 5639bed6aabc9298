/*
 * Escapes a tag for raw strings and wraps it in triple quotes as a literal.
 */
package com.jetbrains.integrations.testrail.imports.codegen

import com.jetbrains.integrations.core.imports.codegen.escapeForRawStrings

internal object TagQuoter : (String) -> CharSequence {

  override fun invoke(tag: String): CharSequence = "\"\"\"${tag.escapeForRawStrings()}\"\"\""
}
