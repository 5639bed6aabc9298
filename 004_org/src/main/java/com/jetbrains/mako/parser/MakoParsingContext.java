/*
 * Gives the Mako parser Python's parsing machinery at the default language level. It swaps in
 * Mako-specific statement and expression parsers, and keeps a plain Python statement parser
 * reachable through getPyStatementParser.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.LanguageLevel;

public class MakoParsingContext extends ParsingContext {
    /**
     * All three parsers are built with this same context, so they work against the one builder it
     * was created with.
     */
    private final StatementParsing stmtParser = new MakoStatementParsing(this);
    private final ExpressionParsing expressionParser = new MakoExpressionParsing(this);
    private final StatementParsing pyStatementParser = new StatementParsing(this);

    public MakoParsingContext(PsiBuilder builder) {
        super(builder, LanguageLevel.getDefault());
    }

    @Override
    public StatementParsing getStatementParser() {
        return stmtParser;
    }

    public StatementParsing getPyStatementParser() {
        return pyStatementParser;
    }

    @Override
    public ExpressionParsing getExpressionParser() {
        return expressionParser;
    }
}
