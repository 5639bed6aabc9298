/*
 * Maps template token types to editor colours. Python keywords, single-quoted strings and line
 * comments reuse the Python highlighter's keys, while the five web2py directive tokens share one
 * keyword key. The static map is filled once, by the first constructor call, and every instance
 * reads it afterwards. Each call for a highlighting lexer returns a new flex lexer.
 */
package com.jetbrains.web2py.templates.highlighting;

import com.google.common.collect.Maps;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.highlighting.PyHighlighter;
import com.jetbrains.web2py.templates.lexer.Web2PyFlexLexer;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class Web2PySyntaxHighlighter extends SyntaxHighlighterBase implements Web2PyTokenTypes {

    /**
     * Volatile so that a thread passing the unsynchronised first check sees the map entries
     * written before the flag was set inside the synchronized block.
     */
    private static volatile boolean ourInitialized = false;
    private final static Map<IElementType, TextAttributesKey> ATTRIBUTES = Maps.newHashMap();

    public final static TextAttributesKey KEYWORD =
            TextAttributesKey.createTextAttributesKey("WEB2PY.EXTEND", DefaultLanguageHighlighterColors.KEYWORD);

    public Web2PySyntaxHighlighter() {
        if (!ourInitialized) {
            synchronized (Web2PySyntaxHighlighter.class) {
                if (!ourInitialized) {
                    fillMap(ATTRIBUTES, PythonDialectsTokenSetProvider.getInstance().getKeywordTokens(), PyHighlighter.PY_KEYWORD);
                    ATTRIBUTES.put(PyTokenTypes.SINGLE_QUOTED_STRING, PyHighlighter.PY_BYTE_STRING);
                    ATTRIBUTES.put(PyTokenTypes.END_OF_LINE_COMMENT, PyHighlighter.PY_LINE_COMMENT);
                    ATTRIBUTES.put(WEB2PY_EXTEND, KEYWORD);
                    ATTRIBUTES.put(WEB2PY_INCLUDE, KEYWORD);
                    ATTRIBUTES.put(WEB2PY_SUPER, KEYWORD);
                    ATTRIBUTES.put(WEB2PY_BLOCK, KEYWORD);
                    ATTRIBUTES.put(WEB2PY_END, KEYWORD);

                    ourInitialized = true;
                }
            }
        }
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        // A token type that is not in the map gives null here, which pack turns into an empty
        // array, so the token gets no highlighting.
        return pack(ATTRIBUTES.get(tokenType));
    }

    @Override
    @NotNull
    public Lexer getHighlightingLexer() {
        return new Web2PyFlexLexer();
    }

}
