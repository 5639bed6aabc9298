/*
 * Builds the syntax tree for a Mako template from the lexer's tokens. `parse` wraps the whole
 * input in one root node and hands the token stream to the inner `Parsing` object. `Parsing` walks
 * the tokens and sends substitutions, `<%` tags and `%` control lines to recursive methods; it
 * reports closers that match nothing. Open tag and control names are kept on stacks, so a closer
 * that belongs to an outer element ends the inner one as unclosed. Python code in tags, headers
 * and some attributes is handed to the Python statement, expression and function parsers that
 * `MakoParsingContext` builds over the same builder.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.ParsingScope;
import com.jetbrains.python.parsing.StatementParsing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoParser implements PsiParser, MakoElementTypes, MakoTokenTypes {
    @Override
    @NotNull
    public ASTNode parse(final IElementType root, final PsiBuilder builder) {
        final PsiBuilder.Marker rootMarker = builder.mark();
        new Parsing(builder).parseTemplate();
        rootMarker.done(root);
        final ASTNode built = builder.getTreeBuilt();
        if (built == null) {
            throw new IllegalStateException();
        }
        return built;
    }

    /**
     * Holds the parser state for one `parse` call. Each method starts at the current token and
     * leaves the builder just past what it consumed.
     */
    private class Parsing {

        /**
         * Shared with the Python sub-parsers, so they read tokens from the same builder.
         */
        protected MakoParsingContext myContext;
        private final PsiBuilder builder;
        /**
         * Names of tags opened under the current top-level tag. `peek` gives the newest name,
         * which is the tag whose attributes are being parsed. `contains` tells whether an end tag
         * belongs to some outer tag.
         */
        private final Stack<String> tagNames = new Stack<String>();
        private final Stack<PsiBuilder.Marker> tagMarkers = new Stack<PsiBuilder.Marker>();
        private final Stack<PsiBuilder.Marker> controlMarkers = new Stack<PsiBuilder.Marker>();
        /**
         * Names of open control structures. It is searched the same way when a control-structure
         * end token arrives.
         */
        private final Stack<String> controlNames = new Stack<String>();


        public Parsing(final PsiBuilder builder) {
            this.builder = builder;
            this.myContext = new MakoParsingContext(this.builder);
        }

        /**
         * Loops until end of input. A stray closer is reported by `reportError`, which also skips
         * the token, so the loop always moves forward.
         */
        private void parseTemplate() {
            while (!builder.eof()) {
                if (currentTokenType() == SUBSTITUTION_START) {
                    parseSubstitution2(myContext.emptyParsingScope());
                } else if (currentTokenType() == MAKO_TAG_START) {
                    parseTag();
                    // The name stacks are cleared after each top-level tag or control block. Names
                    // from a finished construct then can't match closers that come later.
                    tagMarkers.clear();
                    tagNames.clear();
                } else if (currentTokenType() == CONTROL_STRUCTURE) {
                    parseControlStructure(myContext.emptyParsingScope());
                    controlNames.clear();
                    controlMarkers.clear();
                } else if (currentTokenType() == CONTROL_STRUCTURE_END) {
                    reportError("Closing control structure matches nothing");
                } else if (currentTokenType() == MAKO_END_TAG_START) {
                    reportError("Closing mako template tag matches nothing");
                } else {
                    advance();
                }
            }
        }

        /**
         * The marker starts at the `<%`-style token, so the open tag or Python block node includes
         * it.
         */
        private void parseTag() {
            PsiBuilder.Marker tag = mark();
            advance();
            parseTagOrPythonBlock(tag);
        }

        /**
         * Used where substitutions may come between skipped tokens. It consumes exactly one
         * construct or one token per call.
         */
        private void parseSubstitutionOrSkip() {
            if (currentTokenType() == SUBSTITUTION_START) {
                parseSubstitution2(myContext.emptyParsingScope());
            } else {
                advance();
            }
        }

        /**
         * Expects `tagMarker` to be open just after the tag-start token. Three cases follow: an
         * immediate tag end gives an empty Python tag, a tag name gives a full tag block, and
         * anything else is parsed as Python code.
         */
        private void parseTagOrPythonBlock(PsiBuilder.Marker tagMarker) {
            String tagName;
            if (currentTokenType() == MAKO_TAG_END) {
                advance();
                tagMarker.done(PYTHON_TAG);
                return;
            }
            if (currentTokenType() == MAKO_TAG_NAME) {
                // `precede` opens a marker before the open-tag marker. The `TAG_BLOCK` therefore
                // encloses the `OPEN_TAG` node and everything up to the matching close tag.
                final PsiBuilder.Marker marker = tagMarker.precede();
                tagName = parseTagName();
                tagMarkers.push(marker);
                tagNames.push(tagName);
                // Reads attributes separated by optional commas. It stops at the first token that
                // is neither an attribute name nor a comma.
                do {
                    if (currentTokenType() == ATTR_NAME) {
                        parseAttribute();
                    } else if (currentTokenType() == MAKO_COMMA) {
                        advance();
                    } else {
                        break;
                    }
                } while (!builder.eof());
                if (currentTokenType() == EMPTY_TAG_END){
                    advance();
                    // A self-closing tag has no body, so the open-tag marker is dropped and only
                    // the `TAG_BLOCK` node remains.
                    tagMarker.drop();
                    marker.done(TAG_BLOCK);
                    return;
                }
                if (currentTokenType() == TAG_END) {
                    advance();
                    tagMarker.done(OPEN_TAG);
                } else {
                    // A missing tag end is reported, but the open tag is still closed as
                    // `OPEN_TAG` and body parsing goes on.
                    reportError("Mako template tag start is not closed");
                    tagMarker.done(OPEN_TAG);
                }
                // Runs of plain body tokens are grouped into one `TAG_TEXT` node. The node is
                // opened by `startText` and closed by `finishText` before any nested construct.
                PsiBuilder.Marker curTextMarker = null;
                while (!builder.eof()) {
                    if (currentTokenType() == MAKO_TAG_START) {
                        curTextMarker = finishText(curTextMarker, TAG_TEXT);
                        PsiBuilder.Marker childMarker = mark();
                        advance();
                        parseTagOrPythonBlock(childMarker);
                    }
                    if (currentTokenType() == MAKO_END_TAG_START) {
                        curTextMarker = finishText(curTextMarker, TAG_TEXT);
                        PsiBuilder.Marker childMarker = mark();
                        advance();
                        if (currentTokenType() == MAKO_TAG_NAME) {
                            String endTagName = parseTagName();
                            // If the end tag names an outer open tag, the parser rewinds to before
                            // `</%`. This tag block is closed without a close tag and marked as an
                            // error, and the caller then sees the same end tag.
                            if (!tagName.equals(endTagName)) {
                                if (tagNames.contains(endTagName)) {
                                    childMarker.rollbackTo();
                                    final String message = "Element " + tagName + " of mako template is not closed";
                                    mark().error(message);
                                    marker.done(TAG_BLOCK);
                                    return;
                                }
                                // An end tag that names no open tag is wrapped as a `TAG_END` node
                                // and skipped, and body parsing goes on.
                                if (currentTokenType() == TAG_END) {
                                    advance();
                                }
                                childMarker.done(TAG_END);
                                continue;
                            }
                            // `reportError` consumes one token per call. Stray tokens inside a
                            // matching end tag each get an error until the tag end or another tag
                            // boundary.
                            while (currentTokenType() != TAG_END && currentTokenType() != MAKO_TAG_START && currentTokenType() != MAKO_END_TAG_START && !builder.eof()) {
                                reportError("Unexpected token");
                            }
                        } else {
                            mark().error("Closing mako template tag name missing");
                        }
                        if (currentTokenType() == TAG_END) {
                            advance();
                            childMarker.done(CLOSE_TAG);
                        } else {
                            // Without a tag end the close-tag marker is dropped, but the block is
                            // still closed.
                            childMarker.drop();
                            mark().error("Closing mako template tag is not done");
                        }
                        marker.done(TAG_BLOCK);
                        return;
                    }
                    if (currentTokenType() == SUBSTITUTION_START) {
                        parseSubstitution2(myContext.emptyParsingScope());
                    } else if (currentTokenType() == CONTROL_STRUCTURE) {
                        parseControlStructure(myContext.emptyParsingScope());
                    } else if (currentTokenType() == CONTROL_STRUCTURE_END) {
                        reportError("Closing control structure matches nothing");
                    } else {
                        curTextMarker = startText(curTextMarker);
                        advance();
                    }
                }
                // At end of input the body text is closed and an error is recorded. The block
                // marker is dropped, so the open tag and body become siblings of the surrounding
                // nodes.
                finishText(curTextMarker, TAG_TEXT);
                mark().error("Element " + tagName + " of mako template is not closed");
                marker.drop();
                return;
            }
            // This is a Python code block. An optional code marker token and a leading statement
            // break are skipped, and then statements are parsed until the tag end.
            if (currentTokenType() == PYTHON_CODE) {
                advance();
            }
            final StatementParsing pp = myContext.getPyStatementParser();
            if (currentTokenType() == PyTokenTypes.STATEMENT_BREAK) {
                advance();
            }
            while (currentTokenType() != MAKO_TAG_END && !builder.eof()) {
                pp.parseStatement(myContext.emptyParsingScope());
                if (currentTokenType() == PyTokenTypes.STATEMENT_BREAK) {
                    advance();
                }
                // An inconsistent dedent stops statement parsing. The loop below then skips to the
                // tag end, so the leftover tokens still fall inside the `PYTHON_TAG`.
                if (currentTokenType() == PyTokenTypes.INCONSISTENT_DEDENT) {
                    reportError("unindent does not match any outer indentation level");
                    break;
                }
            }
            while (currentTokenType() != MAKO_TAG_END && !builder.eof()) {
                advance();
            }
            if (currentTokenType() == MAKO_TAG_END) {
                advance();
            }
            tagMarker.done(PYTHON_TAG);
        }

        /**
         * Joins a qualified name from its parts: tokens `ns`, `:`, `def` give `"ns:def"`, wrapped
         * in a `MAKO_QUALIFIED_TAG_NAME` node. A colon with no second name returns `"ns:"` with no
         * node. Null text becomes `""`.
         */
        private String parseTagName() {
            String tagName = builder.getTokenText();
            if (tagName == null) tagName = "";
            PsiBuilder.Marker tagName1 = mark();
            advance();
            if (currentTokenType() == MAKO_COLON) {
                tagName += builder.getTokenText();
                advance();
                if (currentTokenType() == MAKO_TAG_NAME) {
                    tagName += builder.getTokenText();
                    advance();
                    tagName1.done(MAKO_QUALIFIED_TAG_NAME);
                } else {
                    tagName1.drop();
                }
            } else {
                tagName1.drop();
            }
            return tagName;
        }

        /**
         * Only an attribute followed by `=` gets a value node. Either way the attribute is closed
         * as `TAG_ATTRIBUTE`.
         */
        private void parseAttribute() {
            final PsiBuilder.Marker attrMarker = mark();
            String attributeName = builder.getTokenText();
            advance();
            if (currentTokenType() == MAKO_EQ) {
                advance();
                // The value parser depends on the newest tag name. `def name` is a function
                // signature, `call expr` holds statements, and `namespace import` or `namespace
                // module` holds Python. Any other attribute is raw text.
                if (isDefNameAttribute(attributeName)) {
                    parseFunctionAttributeValue();
                } else if (isCallExprAttribute(attributeName)) {
                    parseStatementAttributeValue();
                } else if (isNamespaceAttribute(attributeName)) {
                    parsePythonAttributeValue();
                } else {
                    parseRawAttributeValue();
                }
                attrMarker.done(TAG_ATTRIBUTE);
            } else {
                attrMarker.done(TAG_ATTRIBUTE);
            }
        }

        private void parsePythonAttributeValue() {
            final PsiBuilder.Marker valueMarker = mark();
            if (currentTokenType() == ATTR_START_DELIM) {
                advance();
                // A lone `*` between the delimiters is taken as one token and not parsed as
                // Python.
                if (currentTokenType() == PyTokenTypes.MULT) {
                    advance();
                } else {
                    final StatementParsing parsing = myContext.getStatementParser();
                    while (currentTokenType() != ATTR_END_DELIM && !builder.eof()) {
                        parsing.parseStatement(myContext.emptyParsingScope());
                    }
                }
                // Consumes the closing delimiter that ended the loop.
                advance();
            } else if (currentTokenType() != TAG_END) {
                advance();
            }
            valueMarker.done(TAG_ATTRIBUTE_VALUE);
        }

        private void parseStatementAttributeValue() {
            final PsiBuilder.Marker valueMarker = mark();
            if (currentTokenType() == ATTR_START_DELIM) {
                advance();
                // Unlike the namespace case, this builds a fresh `MakoStatementParsing` over the
                // shared context.
                final StatementParsing parsing = new MakoStatementParsing(myContext);
                while (currentTokenType() != ATTR_END_DELIM && !builder.eof()) {
                    parsing.parseStatement(myContext.emptyParsingScope());
                }
                advance();
            } else if (currentTokenType() != TAG_END) {
                advance();
            }
            valueMarker.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * Parses a `def` name such as `a.b(x, y=1)`. Identifiers and dots form the
         * `FUNCTION_NAME`, `FunctionParsing` reads the parameter list, and both are wrapped in a
         * `FUNCTION_SIGNATURE`.
         */
        private void parseFunctionAttributeValue() {
            final PsiBuilder.Marker valueMarker = mark();
            if (currentTokenType() == ATTR_START_DELIM) {
                advance();
                if (currentTokenType() == PyTokenTypes.IDENTIFIER) {
                    final PsiBuilder.Marker functionMarker = mark();

                    final PsiBuilder.Marker nameMarker = mark();
                    while (currentTokenType() == PyTokenTypes.IDENTIFIER ||
                            currentTokenType() == PyTokenTypes.DOT) {
                        advance();
                    }
                    nameMarker.done(FUNCTION_NAME);
                    final FunctionParsing parsing = new FunctionParsing(myContext);
                    parsing.parseParameterList();
                    functionMarker.done(FUNCTION_SIGNATURE);

                    if (currentTokenType() == ATTR_END_DELIM) {
                        advance();
                    } else {
                        reportError("Attribute value is not closed");
                    }
                } else {
                    reportError("Function name expected");
                }
            } else if (currentTokenType() != TAG_END) {
                advance();
            }
            valueMarker.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * The loop begins on the opening delimiter itself, which is neither null nor the end
         * delimiter, so the first iteration steps over it. Embedded substitutions are parsed as
         * expressions, and other tokens are skipped.
         */
        private void parseRawAttributeValue() {
            final PsiBuilder.Marker valueMarker = mark();
            if (currentTokenType() == ATTR_START_DELIM) {
                while (true) {
                    final IElementType tt = currentTokenType();
                    // A null token type means end of input, which ends the loop and leads to the
                    // "not closed" error.
                    if (tt == null || tt == ATTR_END_DELIM) break;
                    if (tt == SUBSTITUTION_START) {
                        parseSubstitution2(myContext.emptyParsingScope());
                    } else {
                        advance();
                    }
                }
                if (currentTokenType() == ATTR_END_DELIM) {
                    advance();
                } else {
                    reportError("Attribute value is not closed");
                }
            } else if (currentTokenType() != TAG_END) {
                advance();
            }
            valueMarker.done(TAG_ATTRIBUTE_VALUE);
        }

        private void parseSubstitution2(final ParsingScope scope) {
            final MakoExpressionParsing mp = new MakoExpressionParsing(myContext);
            mp.parseSubstitution(scope);
        }

        /**
         * `structureMarker` will span the whole block. `marker` wraps only the opening control
         * token as a `CONTROL_STRUCTURE` node.
         */
        private void parseControlStructure(final ParsingScope scope) {
            final PsiBuilder.Marker structureMarker = mark();
            final PsiBuilder.Marker marker = mark();
            String tokenText = builder.getTokenText();
            // A missing token text falls back to `"%"`, which gives an empty control name and
            // takes the branch for empty names.
            if (tokenText == null) tokenText = "%";
            advance();
            marker.done(CONTROL_STRUCTURE);
            // Takes the control keyword from the token text: `"% for"` becomes `"for"`.
            String controlName = tokenText.substring(1).trim();
            if (controlName.endsWith(":")) controlName = tokenText.substring(0, tokenText.length() - 1).trim();
            // A control token without a keyword opens no block. Following substitutions and colons
            // are consumed and the block marker is discarded.
            if (StringUtil.isEmptyOrSpaces(controlName)) {
                while (currentTokenType() == SUBSTITUTION_START || currentTokenType() == PyTokenTypes.COLON) {
                    parseSubstitutionOrSkip();
                }
                structureMarker.drop();
                return;
            }
            // `else` and `elif` continue the enclosing block and open no block of their own. For
            // `else` only the colon is checked, and for `elif` the header is parsed and its text
            // marker dropped.
            if (controlName.equals("else")) {
                checkMatches(PyTokenTypes.COLON, "colon expected");
                structureMarker.drop();
                return;
            }
            if (controlName.equals("elif")) {
                parseControlHeader(controlName, null).drop();
                structureMarker.drop();
                return;
            }

            // Pushed so that nested structures can tell when a closer belongs to this one.
            controlMarkers.push(structureMarker);
            controlNames.push(controlName);
            PsiBuilder.Marker curTextMarker = parseControlHeader(controlName, null);
            while (!builder.eof()) {
                if (currentTokenType() == CONTROL_STRUCTURE) {
                    curTextMarker = finishText(curTextMarker, CONTROL_TEXT);
                    parseControlStructure(scope);
                } else if (currentTokenType() == CONTROL_STRUCTURE_END) {
                    finishText(curTextMarker, CONTROL_TEXT);
                    // `marker1` sits at the same start as the block. Rolling back to it rewinds
                    // the builder to the opening control token.
                    final PsiBuilder.Marker marker1 = structureMarker.precede();
                    final String errorToken = builder.getTokenText();
                    // Takes the closed name from the end token: `"% endif"` becomes `"endif"`
                    // after the first character and spaces go, then `"if"` after three more
                    // characters.
                    String closedControlName = (errorToken == null ? "" : errorToken.substring(1).trim().substring(3));
                    // The closer belongs to an outer structure. The whole block is rolled back,
                    // only its opening token is re-read as a `CONTROL_STRUCTURE` with an error,
                    // and the caller re-parses the body tokens, including that closer.
                    if (!controlName.equals(closedControlName) && controlNames.contains(closedControlName)) {
                        structureMarker.done(CONTROL_BLOCK);
                        marker1.rollbackTo();
                        final PsiBuilder.Marker m = mark();
                        advance();
                        m.done(CONTROL_STRUCTURE);
                        final String message = "Element " + tokenText + " of mako template is not closed";
                        builder.error(message);
                        return;
                    }
                    advance();
                    marker1.drop();
                    structureMarker.done(CONTROL_BLOCK);
                    return;
                } else if (currentTokenType() == SUBSTITUTION_START) {
                    // Substitutions in the body are parsed with a scope that has the suite flag
                    // set.
                    parseSubstitution2(scope.withSuite(true));
                } else if (currentTokenType() == MAKO_TAG_START) {
                    parseTag();
                } else if (currentTokenType() == MAKO_END_TAG_START) {
                    reportError("Closing mako template tag matches nothing");
                } else if (currentTokenType() == PyTokenTypes.IDENTIFIER || currentTokenType() == PyTokenTypes.LPAR) {
                    curTextMarker = parseControlHeader(controlName, curTextMarker);
                } else {
                    // Only template characters open a text node. Other tokens are skipped and join
                    // a text node only if one is already open.
                    if (currentTokenType() == TEMPLATE_CHARACTERS) {
                        curTextMarker = startText(curTextMarker);
                    }
                    advance();
                }
            }
            // End of input came before a matching closer. The body text is closed, an error is
            // reported, and the block is still closed as `CONTROL_BLOCK`.
            finishText(curTextMarker, CONTROL_TEXT);
            reportError("Element " + tokenText + " of mako template is not closed");
            structureMarker.done(CONTROL_BLOCK);
        }

        /**
         * Parses the header after the control keyword and returns an open text marker for the body
         * that follows. For `for`, the target is read with the two-flag form of `parseExpression`,
         * then `in`, the iterable and a colon. Every other keyword reads one expression and a
         * colon.
         */
        private PsiBuilder.Marker parseControlHeader(final String controlName, PsiBuilder.Marker marker) {
            PsiBuilder.Marker curTextMarker;
            ExpressionParsing exprParser = myContext.getExpressionParser();
            if ("for".equals(controlName)) {
                exprParser.parseExpression(true, true);
                checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
                exprParser.parseExpression();
                checkMatches(PyTokenTypes.COLON, "colon expected");
                curTextMarker = startText(marker);
            } else {
                exprParser.parseExpression();
                checkMatches(PyTokenTypes.COLON, "colon expected");
                curTextMarker = startText(marker);
            }
            return curTextMarker;
        }

        /**
         * On a match it consumes the token and returns true. Otherwise it records an error at the
         * current position, consumes nothing and returns false.
         */
        protected boolean checkMatches(IElementType token, String messageIfFailed) {
            if (currentTokenType() == token) {
                advance();
                return true;
            } else {
                builder.error(messageIfFailed);
                return false;
            }
        }

        private final IElementType currentTokenType() {
            return builder.getTokenType();
        }

        private final PsiBuilder.Marker mark() {
            return builder.mark();
        }

        private final void advance() {
            builder.advanceLexer();
        }

        /**
         * Returns the given marker, or a new one at the current token when it is null. Consecutive
         * text tokens therefore share one node.
         */
        @NotNull
        private PsiBuilder.Marker startText(@Nullable PsiBuilder.Marker marker) {
            if (marker == null) {
                marker = mark();
                assert marker != null;
            }
            PsiBuilder.Marker result = marker;
            if (result == null) {
                throw new IllegalStateException();
            }
            return result;
        }

        /**
         * Closes an open text marker with the given type. It always returns null, so callers reset
         * their text-marker variable in one step.
         */
        @Nullable
        private PsiBuilder.Marker finishText(@Nullable PsiBuilder.Marker marker, final MakoElementType tokenElementType) {
            if (marker != null) {
                marker.done(tokenElementType);
                return null;
            }
            return null;
        }

        /**
         * The error is placed on an empty marker at the current token, and then that token is
         * skipped. This keeps each error report moving the parser forward.
         */
        private void errorAndSkip(@Nullable PsiBuilder.Marker toDrop, final String message) {
            mark().error(message);
            advance();
            if (toDrop != null) toDrop.drop();
        }

        private void reportError(final String message) {
            errorAndSkip(null, message);
        }

        /**
         * Checks the newest tag name, which is the tag whose attributes are being read, because
         * the name is pushed before attribute parsing. It returns false when no tag is open.
         */
        private boolean isDefNameAttribute(final String attributeName) {
            if (!tagNames.empty()) {
                return tagNames.peek().equals("def") && "name".equals(attributeName);
            }
            return false;
        }

        private boolean isNamespaceAttribute(final String attributeName) {
            if (!tagNames.empty()) {
                return tagNames.peek().equals("namespace") && ("import".equals(attributeName) || "module".equals(attributeName));
            }
            return false;
        }

        private boolean isCallExprAttribute(final String attributeName) {
            if (!tagNames.empty()) {
                return tagNames.peek().equals("call") && "expr".equals(attributeName);
            }
            return false;
        }
    }
}
