/*
 * Wraps the flex-generated _SASSLexer for the platform and merges runs of consecutive CHARACTER
 * tokens into one token.
 */
package org.jetbrains.plugins.sass.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.TokenSet;

import java.io.Reader;

import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

/**
 * Adapts sass flex-generated lexer to be used by intellij classes
 */
public class SASSLexer extends MergingLexerAdapter {

    private static final TokenSet CHARACTER_SET = TokenSet.create(SASSTokenTypes.CHARACTER);

    public SASSLexer() {
        // The reader is null because FlexAdapter resets the lexer with the real input when lexing
        // starts.
        super(new FlexAdapter(new _SASSLexer((Reader) null)), CHARACTER_SET);
    }

}
