/*
 * Adds a name label to a text range given by start and end offsets.
 */
package com.jetbrains.test.ide.psi.patterns

import com.intellij.openapi.util.ProperTextRange

class NamedTextRange(val name: String, startOffset: Int, endOffset: Int)
    : ProperTextRange(startOffset, endOffset)
