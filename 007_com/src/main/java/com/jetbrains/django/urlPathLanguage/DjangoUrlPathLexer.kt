/*
 * Splits a Django route into tokens for the platform lexer API. Each advance() call scans one
 * token, starting at the previous token's end. The mode is kept in state, which start() takes from
 * initialState so that lexing can resume inside brackets. A '<' switches to the inner mode, and a
 * '>' switches back.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.lexer.LexerBase
import com.intellij.psi.tree.IElementType

/**
 * State 0: route text up to the next `<`; state 1: inside `<...>`, where `:` and `>` are tokens of their own
 * and everything else up to them is an identifier.
 */
class DjangoUrlPathLexer : LexerBase() {
  private var buffer: CharSequence = ""
  private var bufferEnd = 0
  private var tokenStart = 0
  private var tokenEnd = 0
  private var state = 0
  private var tokenType: IElementType? = null

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    this.buffer = buffer
    bufferEnd = endOffset
    state = initialState
    tokenEnd = startOffset
    // Lexes the first token at once, so getTokenType is valid right after start.
    advance()
  }

  override fun getState(): Int = state

  override fun getTokenType(): IElementType? = tokenType

  override fun getTokenStart(): Int = tokenStart

  override fun getTokenEnd(): Int = tokenEnd

  override fun advance() {
    tokenStart = tokenEnd
    // Once the end of the range is reached, a null token type tells callers that lexing is done.
    if (tokenStart >= bufferEnd) {
      tokenType = null
      return
    }
    val c = buffer[tokenStart]
    if (state == 0) {
      if (c == '<') {
        tokenType = DjangoUrlPathTokenTypes.LT
        tokenEnd = tokenStart + 1
        state = 1
      }
      else {
        tokenType = DjangoUrlPathTokenTypes.TEXT
        // The text runs up to the next '<' or the end. Example: "blog/<int:y>" gives TEXT "blog/"
        // and then LT.
        tokenEnd = scanUntil("<")
      }
      return
    }
    when (c) {
      ':' -> {
        tokenType = DjangoUrlPathTokenTypes.COLON
        tokenEnd = tokenStart + 1
      }
      '>' -> {
        tokenType = DjangoUrlPathTokenTypes.GT
        tokenEnd = tokenStart + 1
        state = 0
      }
      else -> {
        tokenType = DjangoUrlPathTokenTypes.IDENTIFIER
        // Example: "int:y>" gives IDENTIFIER "int", COLON, IDENTIFIER "y" and GT. An unclosed
        // "<abc" ends as one identifier that reaches the end of the buffer.
        tokenEnd = scanUntil(":>")
      }
    }
  }

  /**
   * The character at tokenStart is never a stop character when this is called, so every token is
   * at least one character long and the lexer always moves forward. If no stop character follows,
   * the result is bufferEnd.
   */
  private fun scanUntil(stops: String): Int {
    var offset = tokenStart
    while (offset < bufferEnd && stops.indexOf(buffer[offset]) < 0) offset++
    return offset
  }

  override fun getBufferSequence(): CharSequence = buffer

  override fun getBufferEnd(): Int = bufferEnd
}
