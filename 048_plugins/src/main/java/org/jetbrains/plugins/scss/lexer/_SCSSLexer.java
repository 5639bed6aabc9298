/*
 * Extends the CSS lexer through its dialectToken hook. At the current character it either sets
 * myEnd and returns an SCSS token, or returns null and leaves myEnd untouched. Directive names are
 * matched by an exact switch.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.css.impl.lexing._CssLexer;
import com.intellij.psi.tree.IElementType;

import java.io.Reader;

/**
 * The CSS lexer with the SCSS tokens: variables ($name), the control directives (@mixin, @include, @if, @else,
 * @while, @for, @extend, @warn, @debug), line comments (//) and the comparisons ==, >=, <, <=.
 */
public class _SCSSLexer extends _CssLexer {
  public _SCSSLexer(Reader reader) {
  }

  protected IElementType dialectToken(char c) {
    // Runs up to the newline, excluding it; e.g. "// x\n" starting at 0 ends at 4.
    if (c == '/' && charAt(myStart + 1) == '/') {
      myEnd = myStart + 2;
      while (myEnd < myBufferEnd && charAt(myEnd) != '\n') myEnd++;
      return SCSSTokenTypes.COMMENT;
    }
    if (c == '$' && isNameAt(myStart + 1)) {
      myEnd = nameEnd(myStart + 2);
      return SCSSTokenTypes.VARIABLE;
    }
    if (c == '@' && isNameAt(myStart + 1)) {
      int end = nameEnd(myStart + 2);
      // Case matters here, so "@Mixin" and unlisted at-rules such as "@media" yield null.
      IElementType type = directive(myBuffer.subSequence(myStart + 1, end).toString());
      if (type != null) myEnd = end;
      return type;
    }
    if (c == '=' && charAt(myStart + 1) == '=') {
      myEnd = myStart + 2;
      return SCSSTokenTypes.EQQ;
    }
    if (c == '>' && charAt(myStart + 1) == '=') {
      myEnd = myStart + 2;
      return SCSSTokenTypes.GE;
    }
    // '<' is always taken: as LE when '=' follows and otherwise as a one-character LT. A lone '>'
    // or '=' returns null.
    if (c == '<') {
      boolean equal = charAt(myStart + 1) == '=';
      myEnd = myStart + (equal ? 2 : 1);
      return equal ? SCSSTokenTypes.LE : SCSSTokenTypes.LT;
    }
    return null;
  }

  private static IElementType directive(String name) {
    switch (name) {
      case "mixin": return SCSSTokenTypes.MIXIN;
      case "include": return SCSSTokenTypes.INCLUDE;
      case "if": return SCSSTokenTypes.IF;
      case "else": return SCSSTokenTypes.ELSE;
      case "while": return SCSSTokenTypes.WHILE;
      case "for": return SCSSTokenTypes.FOR;
      case "extend": return SCSSTokenTypes.EXTEND;
      case "warn": return SCSSTokenTypes.WARN;
      case "debug": return SCSSTokenTypes.DEBUG;
      default: return null;
    }
  }
}
