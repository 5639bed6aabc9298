// Stand-in for the IDE host: the XHTML highlighting lexer (no XHTML is lexed here).
package com.intellij.lexer;

public class XHtmlHighlightingLexer extends HtmlHighlightingLexer {
}
