/*
 * Builds a PSI tree for Mako templates from the token stream of a PsiBuilder. It recognises
 * `${...}` substitutions, `<% ... %>` Python blocks, named tags with attributes and bodies, and
 * `%` control structures such as if/elif/else/for. Embedded Python is handed to the Python
 * statement, expression and function parsers supplied by a MakoParsingContext that shares the same
 * builder. parse wraps the whole document in one root marker. The inner Parsing class keeps two
 * name stacks, one for entered tags and one for control structures. These stacks decide which
 * value parser an attribute gets and whether a mismatched closing name may belong to an outer
 * element.
 */
package com.jetbrains.mako.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;
import com.jetbrains.mako.MakoElementTypes;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.StatementParsing;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.python.PythonProBundle.message;

/**
 * <p/>
 * Top level parsing logic
 */

public class MakoParser implements PsiParser, MakoElementTypes, MakoTokenTypes {

    /**
     * Opens the root marker before any token is consumed, so the root node spans the whole input.
     * After parseDocument has run to eof, the marker is completed with the given root type. It
     * must be completed before getTreeBuilt is called.
     */
    @Override
    @NotNull
    public ASTNode parse(IElementType root, PsiBuilder builder) {

        final PsiBuilder.Marker rootMarker = builder.mark();
        // A new Parsing is created on every call, so its name stacks and its context belong to
        // this parse only.
        final Parsing parsing = new Parsing(builder);

        parsing.parseDocument();

        rootMarker.done(root);
        final ASTNode treeBuilt = builder.getTreeBuilt();

        return treeBuilt;
    }

    /**
     * Holds all per-parse state. Every nested Python parse is wrapped in a pushScope/popScope pair
     * on myContext, which keeps the context's scope stack balanced.
     */
    private static class Parsing {

        /**
         * These constants are compared against structure names from getStructureName and against
         * attribute names read in parseAttribute.
         */
        @NonNls
        private static final String ELSE_STRUCTURE = "else";
        @NonNls
        private static final String ELIF_STRUCTURE = "elif";
        @NonNls
        private static final String NAME_TAG = "name";
        @NonNls
        private static final String IMPORT_TAG = "import";
        @NonNls
        private static final String MODULE_TAG = "module";
        @NonNls
        private static final String EXPR_TAG = "expr";


        /**
         * Supplies the Python statement, expression and function parsers. Each method that parses
         * Python pushes a scope on it before the parse and pops it afterwards.
         */
        protected MakoParsingContext myContext;
        private final PsiBuilder myBuilder;
        /**
         * Names of tags whose headers have been entered, pushed in parseTagHeader. Entries are not
         * popped when a tag closes; the whole stack is cleared in parseDocument after each
         * top-level tag.
         */
        private final Stack<String> myTagNamesStack = new Stack<String>();
        /**
         * Names of open control structures, pushed in parseControlStructure and cleared in
         * parseDocument after each top-level structure.
         */
        private final Stack<String> myControlNamesStack = new Stack<String>();

        Parsing(PsiBuilder builder) {
            myBuilder = builder;
            myContext = new MakoParsingContext(myBuilder);
        }

        /**
         * Parsing mako and python
         */
        private void parseDocument() {
            // At top level, only substitutions, tag starts and control structures build nodes.
            // Stray closing tokens get an error that consumes the token, and any other template
            // text is skipped one token at a time.
            while (!myBuilder.eof()) {
                if (token() == SUBSTITUTION_START) {
                    // Each substitution is parsed in a fresh empty scope, which is popped as soon
                    // as the substitution ends.
                    myContext.pushScope(myContext.emptyParsingScope());
                    parseSubstitution();
                    myContext.popScope();
                } else if (token() == MAKO_TAG_START) {
                    // The marker is placed before the `<%` token, so the PYTHON_TAG or OPEN_TAG
                    // node that parseTagBlock completes includes the tag start.
                    final PsiBuilder.Marker marker = mark();
                    advance(); // skip tag start
                    parseTagBlock(marker);
                    // Clearing here keeps tag names from one top-level tag out of the
                    // inFunction/inCall/inNameSpace checks and the closing-name matching of the
                    // next one.
                    myTagNamesStack.clear();
                } else if (token() == CONTROL_STRUCTURE) {
                    myContext.pushScope(myContext.emptyParsingScope());
                    parseControlStructure();
                    myContext.popScope();
                    myControlNamesStack.clear();
                } else if (token() == CONTROL_STRUCTURE_END) {
                    // A `% end...` line at top level has no open structure to close, so it is
                    // reported and skipped.
                    error(message("mako.closing.control.structure.matches.nothing.error"));
                } else if (token() == MAKO_END_TAG_START) {
                    error(message("mako.closing.mako.template.tag.matches.nothing.error"));
                } else {
                    advance();
                }
            }
        }

        /**
         * Parsing python
         */
        private void parsePython() {
            // Used only for nameless `%` lines in parseControlStructure. Each call consumes either
            // one whole substitution or a single token.
            if (token() == SUBSTITUTION_START) {
                myContext.pushScope(myContext.emptyParsingScope());
                parseSubstitution();
                myContext.popScope();
            } else {
                advance();
            }
        }

        /**
         * Parse Mako Tag Block:
         * <p/>
         * <% ... %>
         */
        private void parseTagBlock(PsiBuilder.Marker openTag) {

            // An empty `<% %>` still yields a PYTHON_TAG node that covers just the start and end
            // tokens.
            if (token() == MAKO_TAG_END) {
                advance();
                openTag.done(PYTHON_TAG);
                return;
            }

            // parse Mako tag or Python statements
            if (token() == MAKO_TAG_NAME) {
                // A name right after `<%`, as in `<%def`, makes this a Mako tag. From here on
                // parseTag is responsible for completing or dropping openTag.
                parseTag(openTag);
            } else {
                // Otherwise the block is Python. A leading PYTHON_CODE token is stepped over
                // before the statements are parsed.
                if (token() == PYTHON_CODE) {
                    advance();
                }
                // parse Python statement list
                final StatementParsing statementParser = myContext.getPyStatementParser();
                // Skipping a leading statement break lets the first statement start at real code
                // rather than at the line break after `<%`.
                if (token() == PyTokenTypes.STATEMENT_BREAK) {
                    advance();
                }
                // Statements are parsed one after another, each in its own empty scope, until `%>`
                // or eof. A substitution inside the block is parsed as an expression instead of a
                // statement.
                while (token() != MAKO_TAG_END && !myBuilder.eof()) {
                    if (token() == SUBSTITUTION_START) {
                        myContext.pushScope(myContext.emptyParsingScope());
                        parseSubstitution();
                        myContext.popScope();
                    } else {
                        myContext.pushScope(myContext.emptyParsingScope());
                        statementParser.parseStatement();
                        myContext.popScope();
                    }
                    if (token() == PyTokenTypes.STATEMENT_BREAK) {
                        advance();
                    }
                    // A dedent here means the code went below the indentation level it started at.
                    // The error consumes that token and statement parsing stops; the loop below
                    // then skips the rest.
                    if (token() == PyTokenTypes.INCONSISTENT_DEDENT || token() == PyTokenTypes.DEDENT) {
                        error(message("mako.unindent.does.not.match.any.outer.indentation.level.error"));
                        break;
                    }
                }
                // Any tokens left before `%>` are consumed without structure, so the PYTHON_TAG
                // node always extends to the closing delimiter when one exists.
                while (token() != MAKO_TAG_END && !myBuilder.eof()) {
                    advance();
                }
                if (token() == MAKO_TAG_END) {
                    advance();
                }
                // The node is completed even when eof came before `%>`, so an unterminated block
                // still appears in the tree.
                openTag.done(PYTHON_TAG);
            }
        }

        /**
         * parse mako tag
         *
         * @param openTag - top marker
         */
        private void parseTag(PsiBuilder.Marker openTag) {

            // parseTagName reads a plain or colon-qualified name. For example, the tokens `ns`,
            // `:` and `foo` give "ns:foo", assuming the colon token's text is ":".
            final String originalTagName = parseTagName();
            // precede() starts a new marker just before openTag. The TAG_BLOCK or MAKO_FUNCTION
            // completed on it therefore encloses the OPEN_TAG header node.
            final PsiBuilder.Marker tag = openTag.precede();
            // A self-closing tag is already complete after its header, so no body is parsed.
            if (parseTagHeader(openTag, originalTagName, tag)) return;
            parseTagContent(tag, originalTagName);
        }

        /**
         * parse tag header; returns true if the tag is self-closing and already done, otherwise false
         */
        private boolean parseTagHeader(PsiBuilder.Marker openTag, String originalTagName, PsiBuilder.Marker tag) {
            // The name is pushed before the attributes are read, so inFunction, inCall and
            // inNameSpace see this tag as the innermost one while its attributes are parsed.
            myTagNamesStack.push(originalTagName);
            do {

                // Attributes and separating commas are consumed in any order. The first other
                // token ends the header.
                if (token() == ATTR_NAME) {
                    final String attributeName = parseAttribute();
                    // When a def's name attribute is followed directly by `/>`, an empty
                    // MAKO_STATEMENT_LIST is created. A self-closing def thus gets a body node,
                    // just like a def whose body parseTagContent parses.
                    if (inFunction(attributeName) && token() == EMPTY_TAG_END) {
                        final PsiBuilder.Marker statementList = mark();
                        statementList.done(MAKO_STATEMENT_LIST);
                    }
                } else if (token() == MAKO_COMMA) {
                    advance();
                } else {
                    break;
                }
            } while (!myBuilder.eof());

            // In a self-closing tag, openTag is dropped, so no OPEN_TAG node is made; the
            // enclosing tag marker is completed directly.
            if (token() == EMPTY_TAG_END) {
                advance();
                openTag.drop();
                doneTagOrFunction(tag, originalTagName);
                return true;
            }
            // `>` ends the header. If it is missing, error() consumes the offending token and
            // OPEN_TAG is still completed, so body parsing can go on.
            if (token() == TAG_END) {
                advance();
                openTag.done(OPEN_TAG);
            } else {
                error(message("mako.template.tag.start.is.not.closed.error"));
                openTag.done(OPEN_TAG);
            }
            return false;
        }

        /**
         * parse tag content
         *
         * @param tag             - top marker
         * @param originalTagName - original tag name
         */
        private void parseTagContent(@NotNull PsiBuilder.Marker tag, @NotNull String originalTagName) {
            // parse tag content statement list
            final PsiBuilder.Marker statementList = mark();

            // Walks the tag body until a closing tag or eof. The statementList marker opened just
            // above collects everything before the closing tag.
            while (!myBuilder.eof()) {
                final IElementType tt = token();
                // A nested `<%` is parsed recursively. There is no else here, so a closing tag
                // that directly follows the nested block is handled in the same pass of the loop.
                if (tt == MAKO_TAG_START) {
                    PsiBuilder.Marker innerTag = mark();
                    advance();
                    parseTagBlock(innerTag);
                }
                // The body list is completed before the footer marker is placed, so the closing
                // tag sits beside the body rather than inside it.
                if (token() == MAKO_END_TAG_START) {
                    statementList.done(MAKO_STATEMENT_LIST);
                    final PsiBuilder.Marker footer = mark();
                    advance();
                    if (token() == MAKO_TAG_NAME) {
                        final String endName = parseTagName();
                        // On a name mismatch, suppose the stack is [block, def] and the body of
                        // def ends with `</%block>`. Because "block" is on the stack, the footer
                        // is rolled back so the outer tag can use that closing tag, and this tag
                        // is marked as not closed. If the name is on no open tag, as in
                        // `<%def>...</%foo>`, the closing tag is taken as this tag's footer and
                        // completed with the TAG_END type.
                        if (!originalTagName.equals(endName)) {
                            final boolean hasChancesToMatch = myTagNamesStack.contains(endName);
                            if (hasChancesToMatch) {
                                footer.rollbackTo();
                                final PsiBuilder.Marker err = mark();
                                err.error(message("mako.element.is.not.closed", originalTagName));
                            } else {
                                if (token() == TAG_END)
                                    advance();
                                footer.done(TAG_END);
                            }
                            doneTagOrFunction(tag, originalTagName);
                            return;
                        }
                        // Between a matching closing name and `>`, each extra token is reported by
                        // error(), which consumes it. The loop also stops at a new tag start so
                        // that tag is not swallowed.
                        while (token() != TAG_END && token() != MAKO_TAG_START && token() != MAKO_END_TAG_START && !myBuilder.eof()) {
                            error(message("mako.unexpected.token.error"));
                        }
                    } else {
                        // `</%` with no name gets an empty error marker at the current position,
                        // and no token is consumed.
                        PsiBuilder.Marker err = mark();
                        err.error(message("mako.closing.tag.name.missing"));
                    }
                    // Only a `>` turns the footer into CLOSE_TAG. Without it, the footer is
                    // dropped and the error is placed where `>` was expected.
                    if (token() == TAG_END) {
                        advance();
                        footer.done(CLOSE_TAG);
                    } else {
                        footer.drop();
                        PsiBuilder.Marker err = mark();
                        err.error(message("mako.closing.tag.is.not.done"));
                    }
                    doneTagOrFunction(tag, originalTagName);
                    return;
                }

                // Body content outside nested tags is handled as at top level, apart from stray
                // closing tags, which are handled above.
                if (token() == SUBSTITUTION_START) {
                    myContext.pushScope(myContext.emptyParsingScope());
                    parseSubstitution();
                    myContext.popScope();
                } else if (token() == CONTROL_STRUCTURE) {
                    myContext.pushScope(myContext.emptyParsingScope());
                    parseControlStructure();
                    myContext.popScope();
                } else if (token() == CONTROL_STRUCTURE_END) {
                    error(message("mako.closing.control.structure.matches.nothing.error"));
                } else {
                    advance();
                }
            }
            // At eof with no closing tag, both the body list and the enclosing tag marker are
            // dropped. The OPEN_TAG node that is already done stays in the tree, followed by a
            // not-closed error.
            statementList.drop();
            PsiBuilder.Marker err = mark();
            err.error(message("mako.element.is.not.closed", originalTagName));
            tag.drop();
        }

        /**
         * complete tag marker as a function for "def" tags, otherwise as a tag block
         *
         * @param tag             - top marker
         * @param originalTagName - tag name
         */
        private static void doneTagOrFunction(@NotNull PsiBuilder.Marker tag, @NotNull String originalTagName) {
            // The name must be exactly "def" to become MAKO_FUNCTION; every other tag, qualified
            // names included, becomes TAG_BLOCK.
            if ("def".equals(originalTagName)) {
                tag.done(MAKO_FUNCTION);
            } else {
                tag.done(TAG_BLOCK);
            }
        }

        /**
         * parsing tag name
         */
        private String parseTagName() {
            // At eof getTokenText returns null, and the name becomes the empty string so callers
            // can still compare it.
            String originalTagName = myBuilder.getTokenText();
            if (originalTagName == null) {
                originalTagName = "";
            }
            // The marker is kept only for a full `prefix:name` form, which becomes
            // MAKO_QUALIFIED_TAG_NAME. A simple name leaves no node of its own.
            final PsiBuilder.Marker tagName = mark();
            advance();
            if (token() == MAKO_COLON) {
                originalTagName = originalTagName + myBuilder.getTokenText();
                advance();
                if (token() == MAKO_TAG_NAME) {
                    originalTagName = originalTagName + myBuilder.getTokenText();
                    advance();
                    tagName.done(MAKO_QUALIFIED_TAG_NAME);
                } else {
                    // A colon with no name after it drops the marker, but the returned string
                    // still ends with the colon text.
                    tagName.drop();
                }
            } else {
                tagName.drop();
            }
            return originalTagName;
        }

        /**
         * parsing attributes of mako tag
         */
        private String parseAttribute() {
            // The value parser depends on the enclosing tag and the attribute: name on def, expr
            // on call, import or module on namespace, and the plain parser otherwise. An attribute
            // without `=` still becomes a TAG_ATTRIBUTE that holds only its name.
            final PsiBuilder.Marker att = mark();
            final String attrName = myBuilder.getTokenText();
            advance();
            if (token() == MAKO_EQ) {
                advance();
                if (inFunction(attrName)) {
                    parseFunctionAttrValue();
                } else if (inCall(attrName)) {
                    parseCallAttrValue();
                } else if (inNameSpace(attrName)) {
                    parseNamespace();
                } else {
                    parseAttributeValue();
                }
                att.done(TAG_ATTRIBUTE);
            } else {
                att.done(TAG_ATTRIBUTE);
            }
            return attrName;
        }

        /**
         * parsing import/module attribute value of namespace tag
         */
        private void parseNamespace() {
            // A quoted `*` is accepted as a whole value without parsing. Anything else is parsed
            // as Python statements up to the closing delimiter.
            final PsiBuilder.Marker attValue = mark();
            if (token() == ATTR_START_DELIM) {
                advance();
                if (token() == PyTokenTypes.MULT) {
                    advance();
                } else {
                    final StatementParsing pyStatementParser = myContext.getStatementParser();
                    while (token() != ATTR_END_DELIM && !myBuilder.eof()) {
                        myContext.pushScope(myContext.emptyParsingScope());
                        pyStatementParser.parseStatement();
                        myContext.popScope();
                    }
                }
                // This consumes the closing delimiter, or at eof is a no-op.
                advance();
            } else if (token() != TAG_END) {
                advance();
            }
            attValue.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * Parse Call Attribute value:
         * <... expr="...">
         */
        private void parseCallAttrValue() {
            // A quoted expr value is parsed as Python statements, each in its own empty scope,
            // until the closing delimiter.
            final PsiBuilder.Marker attValue = mark();
            if (token() == ATTR_START_DELIM) {
                advance();
                final StatementParsing pyStatementParser = myContext.getStatementParser();
                while (token() != ATTR_END_DELIM && !myBuilder.eof()) {
                    myContext.pushScope(myContext.emptyParsingScope());
                    pyStatementParser.parseStatement();
                    myContext.popScope();
                }
                advance();
            } else if (token() != TAG_END) {
                advance();
            }
            attValue.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * Parse def function attribute
         * <%def name="function">
         */
        private void parseFunctionAttrValue() {
            // For `name="foo.bar(a, b=1)"`, the identifiers and dots become FUNCTION_NAME
            // "foo.bar" and FunctionParsing parses "(a, b=1)" as the parameter list. Both are
            // wrapped in FUNCTION_SIGNATURE inside the attribute value.
            final PsiBuilder.Marker attValue = mark();
            if (token() == ATTR_START_DELIM) {
                advance();
                if (token() == PyTokenTypes.IDENTIFIER) {
                    final PsiBuilder.Marker functionSignature = mark();
                    final PsiBuilder.Marker name = mark();
                    while (token() == PyTokenTypes.IDENTIFIER || token() == PyTokenTypes.DOT) {
                        advance();
                    }
                    name.done(FUNCTION_NAME);
                    final FunctionParsing fp = new FunctionParsing(myContext);
                    fp.parseParameterList();
                    functionSignature.done(FUNCTION_SIGNATURE);
                    if (token() == ATTR_END_DELIM) {
                        advance();
                    } else {
                        error(message("mako.attribute.value.is.not.closed.error"));
                    }
                } else {
                    // A quoted value that does not start with an identifier is reported; error()
                    // consumes that first token.
                    error(message("mako.function.name.expected.error"));
                }
            } else if (token() != TAG_END) {
                advance();
            }
            attValue.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * parse attribute value
         */
        private void parseAttributeValue() {
            // A quoted value is scanned to its closing delimiter, or to eof, where the token type
            // is null. Substitutions inside it, as in `file="${path}"`, are parsed as expressions;
            // the opening delimiter and plain text are simply advanced over.
            final PsiBuilder.Marker attValue = mark();
            if (token() == ATTR_START_DELIM) {
                while (true) {
                    final IElementType tt = token();
                    if (tt == null || tt == ATTR_END_DELIM) {
                        break;
                    }

                    if (tt == SUBSTITUTION_START) {
                        myContext.pushScope(myContext.emptyParsingScope());
                        parseSubstitution();
                        myContext.popScope();
                    } else {
                        advance();
                    }
                }
                if (token() == ATTR_END_DELIM) {
                    advance();
                } else {
                    error(message("mako.attribute.value.is.not.closed.error"));
                }
            } else if (token() != TAG_END) {
                advance();
            }
            attValue.done(TAG_ATTRIBUTE_VALUE);
        }

        /**
         * parse substitution
         * ${ expression }
         */
        private void parseSubstitution() {
            // A new expression parser is made for each substitution. It shares myContext, so it
            // works on the same builder and on the scope the caller pushed.
            final MakoExpressionParsing expressionParsing = new MakoExpressionParsing(myContext);
            expressionParsing.parseSubstitution();
        }

        /**
         * Turns the control-structure token text into a bare keyword. For example, "% if" gives
         * "if" and "%else:" gives "else". At eof the fallback "%" gives the empty string.
         */
        private String getStructureName() {
            final String tokenText = myBuilder.getTokenText();

            String name = tokenText != null ? tokenText : "%";
            name = StringUtil.trimStart(name, "%").trim();
            if (name.endsWith(":")) {
                name = name.substring(0, name.length() - 1).trim();
            }
            return name;
        }

        /**
         * parse control structure block, e.g.
         * <p/>
         * "% if" PythonExpression ":" ... "% endif"
         * <p/>
         * with optional "elif" and "else" branches
         */
        private void parseControlStructure() {
            final PsiBuilder.Marker marker = mark();
            final String name = getStructureName();
            advance();

            // A `%` line with no keyword makes no node. Any substitutions and colons that follow
            // it are consumed through parsePython.
            if (StringUtil.isEmptyOrSpaces(name)) {
                while (token() == SUBSTITUTION_START || token() == PyTokenTypes.COLON) {
                    parsePython();
                }
                marker.drop();
                return;
            }

            // The name is pushed so that nested structures can tell whether a mismatched end name
            // belongs to this one.
            myControlNamesStack.push(name);

            parseControlExpression(name);
            PsiBuilder.Marker statementList = mark();

            while (!myBuilder.eof()) {
                // else and elif end the current MAKO_STATEMENT_LIST and start a new one, so `% if
                // a:` X `% elif b:` Y `% else:` Z `% endif` gives three lists in one
                // CONTROL_BLOCK. Any other keyword starts a nested structure.
                if (token() == CONTROL_STRUCTURE) {
                    final String structureName = getStructureName();
                    if (structureName.equals(ELSE_STRUCTURE)) {
                        statementList.done(MAKO_STATEMENT_LIST);
                        advance();
                        checkMatches(PyTokenTypes.COLON, message("mako.parsing.error.colon.expected"));
                        statementList = mark();
                    } else if (structureName.equals(ELIF_STRUCTURE)) {
                        statementList.done(MAKO_STATEMENT_LIST);
                        advance();
                        parseControlExpression(structureName);
                        statementList = mark();
                    } else {
                        parseControlStructure();
                    }
                } else if (token() == CONTROL_STRUCTURE_END) {
                    statementList.done(MAKO_STATEMENT_LIST);
                    PsiBuilder.Marker footer = marker.precede();
                    String endName = myBuilder.getTokenText();
                    // Derives the end name by dropping the first character, trimming, and removing
                    // the next three characters. For example, "% endif" becomes " endif", then
                    // "endif", then "if", which is compared with the opening name.
                    endName = endName == null ? "" : endName.substring(1).trim().substring(3);
                    // If the end name belongs to an enclosing structure on myControlNamesStack,
                    // this block is reported as not closed and the method returns. That end name
                    // is then treated as the closing of the outer structure.
                    if (!name.equals(endName)) {
                        final boolean hasChancesToMatch = myControlNamesStack.contains(endName);
                        if (hasChancesToMatch) {
                            marker.done(CONTROL_BLOCK);
                            footer.rollbackTo();
                            advance();
                            myBuilder.error(message("mako.element.is.not.closed", name));
                            return;
                        }
                    }
                    // A matching end name, or one that matches no open structure, is consumed as
                    // this block's end. The block is then completed with the end token inside it.
                    advance();
                    footer.drop();
                    marker.done(CONTROL_BLOCK);
                    return;
                } else if (token() == SUBSTITUTION_START) {
                    // A substitution in a control body is parsed in the current scope marked
                    // withSuite, not in an empty scope as elsewhere.
                    myContext.pushScope(myContext.getScope().withSuite());
                    parseSubstitution();
                    myContext.popScope();
                } else if (token() == MAKO_TAG_START) {
                    final PsiBuilder.Marker tagMarker = mark();
                    advance();
                    parseTagBlock(tagMarker);
                } else if (token() == MAKO_END_TAG_START) {
                    error(message("mako.closing.mako.template.tag.matches.nothing.error"));
                } else if (token() == PyTokenTypes.IDENTIFIER || token() == PyTokenTypes.LPAR) {
                    parseControlExpression(name);
                } else {
                    advance();
                }
            }
            // At eof the error is attached at the end, the open statement list is dropped, and the
            // block is still completed as CONTROL_BLOCK.
            error(message("mako.element.0.of.mako.template.is.not.closed", name));
            statementList.drop();
            marker.done(CONTROL_BLOCK);
        }

        /**
         * parse conditional nested expression
         */
        private void parseControlExpression(String name) {
            // For `% for x in items:`, the target `x` is parsed first and `in` is required. The
            // expression after it and the colon are then parsed as for any other structure.
            final ExpressionParsing expressionParser = myContext.getExpressionParser();
            if ("for".equals(name)) {
                expressionParser.parseExpression(true, true);
                checkMatches(PyTokenTypes.IN_KEYWORD, message("mako.parsing.error.in.expected"));
            }
            expressionParser.parseExpression();
            checkMatches(PyTokenTypes.COLON, message("mako.parsing.error.colon.expected"));
        }

        /**
         * if token is expected then advance lexer otherwise report the specified error.
         */
        protected boolean checkMatches(IElementType token, @NotNull @NlsContexts.ParsingError String message) {
            // On a mismatch, no token is consumed. The error is attached at the current position,
            // and the caller goes on from the same token.
            if (token() == token) {
                advance();
                return true;
            } else {
                myBuilder.error(message);
                return false;
            }
        }

        /**
         * current token type
         */
        private IElementType token() {
            return myBuilder.getTokenType();
        }

        /**
         * mark current token
         */
        private PsiBuilder.Marker mark() {
            return myBuilder.mark();
        }

        /**
         * advance lexer to the next position
         */
        private void advance() {
            myBuilder.advanceLexer();
        }

        /**
         * special method for error handling
         *
         * @param marker, which should be dropped
         * @param errorString, that will be reported
         */
        private void error(@Nullable final PsiBuilder.Marker marker, @NotNull @NlsContexts.ParsingError String errorString) {
            // The error marker covers exactly the current token, because the lexer advances after
            // error() is called on the marker. At eof the advance does nothing, so the marker is
            // empty.
            final PsiBuilder.Marker err = mark();
            err.error(errorString);
            advance();
            if (marker != null) {
                marker.drop();
            }
        }

        /**
         * special method for error handling
         *
         * @param errorString, that will be reported
         */
        private void error(@NotNull @NlsContexts.ParsingError String errorString) {
            error(null, errorString);
        }

        /**
         * Only the innermost entered tag is checked. The attribute must be named exactly "name",
         * and a null attribute name never matches.
         */
        private boolean inFunction(String tagName) {
            if (!myTagNamesStack.empty()) {
                return myTagNamesStack.peek().equals("def") && NAME_TAG.equals(tagName);
            }
            return false;
        }

        /**
         * Both import and module on a namespace tag get parseNamespace, which accepts `*` or
         * Python statements.
         */
        private boolean inNameSpace(String tagName) {
            if (!myTagNamesStack.empty()) {
                return myTagNamesStack.peek().equals("namespace") && (IMPORT_TAG.equals(tagName) || MODULE_TAG.equals(tagName));
            }
            return false;
        }

        /**
         * Only an expr attribute on a call tag is parsed as Python statements.
         */
        private boolean inCall(String tagName) {
            if (!myTagNamesStack.empty()) {
                return myTagNamesStack.peek().equals("call") && EXPR_TAG.equals(tagName);
            }
            return false;
        }

    }

}
