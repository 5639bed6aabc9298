/*
 * Wraps the generated flex lexer for highlighting. The merge set is empty, so no adjacent tokens
 * are combined.
 */
package com.jetbrains.web2py.templates.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

public class Web2PyFlexLexer extends MergingLexerAdapter {
    public final static TokenSet TOKENS_TO_MERGE = TokenSet.create();

    public Web2PyFlexLexer() {
        super(new FlexAdapter(new _Web2PyFlexLexer(null)), TOKENS_TO_MERGE);
    }
}
