package com.jetbrains.rdserver.daemon.syntax

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * One lexer token's range and its text attributes keys, as the lexer-based syntax iterator hands it out.
 */
class SyntaxHighlighterData(val start: Int, val end: Int, val textAttributesKeys: Array<TextAttributesKey>)
