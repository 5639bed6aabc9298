package com.jetbrains.web2py.templates.lexer;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.lexer.PythonIndentingProcessor;

/**
 * Web2Py code inside a tag is indented relative to the indent of its first line.
 * This lexer remembers that initial indent and discounts it, so the code is processed
 * as if it started at the first indentation level.
 */
public final class Web2PyIndentingLexer extends PythonIndentingProcessor {
    /**
     * Set right after a tag start that is followed by whitespace. The next advance then records
     * that line's indent as the base.
     */
    boolean calculateIndent = false;

    int myInitialIndent = 0;

    public Web2PyIndentingLexer() {
        super(new _Web2PyFlexLexer(null), Web2PyFlexLexer.TOKENS_TO_MERGE);
    }

    @Override
    protected int getNextLineIndent() {

        int curIndent = super.getNextLineIndent();

        // At a tag end the indent falls back to the initial one, so dedents close back to the
        // tag's base level rather than to zero.
        if (getBaseTokenType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
            return myInitialIndent;
        }

        return curIndent;
    }

    @Override
    public void advance() {
        IElementType tokenType = super.getBaseTokenType();
        if (tokenType == Web2PyTokenTypes.WEB2PY_TAG_START) {
            super.advanceBase();
            // we have to know indent from here
            if (Web2PyTokenTypes.WHITESPACE_TOKENS.contains(getTokenType())) {
                calculateIndent = true;
            }
        } else {

            // when starting the first line, add its indent for resetting purposes to discount initial indent
            if (calculateIndent) {
                super.advanceBase();

                myInitialIndent = getNextLineIndent();
                // The initial indent becomes the last indent and goes on the indent stack, so
                // later lines are measured against it instead of column zero.
                myLastNewLineIndent = myInitialIndent;
                myIndentStack.add(myLastNewLineIndent);

                calculateIndent = false;
            } else {
                super.advance();
            }
        }
    }

    /**
     * Overridden with an empty body, so the base class's start-state check is skipped.
     */
    @Override
    protected void checkStartState(final int startOffset, final int initialState) {

    }

}
