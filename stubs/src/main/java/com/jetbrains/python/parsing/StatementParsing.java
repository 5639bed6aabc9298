// Stand-in for the IDE host (the Python plug-in): parses one Python statement into the tree: simple statements
// (expressions, assignments, imports, keyword statements) and compound ones with their indented suites. Code ends at the
// statement break, a dedent, or the first token of another language (the template's own).
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class StatementParsing extends Parsing implements com.intellij.lang.ITokenTypeRemapper {
  private static final TokenSet COMPOUND_KEYWORDS = TokenSet.create(
    PyTokenTypes.IF_KEYWORD, PyTokenTypes.ELIF_KEYWORD, PyTokenTypes.ELSE_KEYWORD, PyTokenTypes.WHILE_KEYWORD, PyTokenTypes.FOR_KEYWORD,
    PyTokenTypes.TRY_KEYWORD, PyTokenTypes.EXCEPT_KEYWORD, PyTokenTypes.FINALLY_KEYWORD, PyTokenTypes.WITH_KEYWORD, PyTokenTypes.CLASS_KEYWORD);
  private static final TokenSet SIMPLE_KEYWORDS = TokenSet.create(
    PyTokenTypes.PASS_KEYWORD, PyTokenTypes.BREAK_KEYWORD, PyTokenTypes.CONTINUE_KEYWORD, PyTokenTypes.RETURN_KEYWORD, PyTokenTypes.DEL_KEYWORD,
    PyTokenTypes.RAISE_KEYWORD, PyTokenTypes.ASSERT_KEYWORD, PyTokenTypes.GLOBAL_KEYWORD, PyTokenTypes.PRINT_KEYWORD, PyTokenTypes.EXEC_KEYWORD,
    PyTokenTypes.YIELD_KEYWORD);

  /** The "from __future__" imports that change how code parses. */
  public enum FUTURE { ABSOLUTE_IMPORT, DIVISION, GENERATORS, NESTED_SCOPES, WITH_STATEMENT, PRINT_FUNCTION }

  protected final FUTURE myFutureFlag;

  public StatementParsing(ParsingContext context) {
    this(context, null);
  }

  public StatementParsing(ParsingContext context, FUTURE futureFlag) {
    super(context);
    myFutureFlag = futureFlag;
  }

  public void parseStatement() {
    parseStatement(myContext.getScope());
  }

  /** One statement in the given scope; subclasses (dialects) take over the statements of their own. */
  public void parseStatement(ParsingScope scope) {
    int start = myBuilder.getCurrentOffset();
    IElementType type = myBuilder.getTokenType();
    if (type == PyTokenTypes.STATEMENT_BREAK || type == PyTokenTypes.SEMICOLON) {
      myBuilder.advanceLexer();
      return;
    }
    if (type == PyTokenTypes.DEF_KEYWORD) {
      getFunctionParser().parseFunctionDeclaration(myBuilder.mark());
    }
    else if (type == PyTokenTypes.AT) {
      getFunctionParser().parseDecoratedDeclaration(scope);
    }
    else if (type == PyTokenTypes.CLASS_KEYWORD) {
      parseClassDeclaration(myBuilder.mark(), scope);
    }
    else if (type == PyTokenTypes.FOR_KEYWORD) {
      PsiBuilder.Marker statement = myBuilder.mark();
      parseForPart(scope);
      if (atToken(PyTokenTypes.ELSE_KEYWORD)) parseElsePart(scope);
      // A for loop, with or without its else part, becomes the generic COMPOUND_STATEMENT in this
      // stub; the Python plug-in builds a FOR_STATEMENT node.
      statement.done(PyElementTypes.COMPOUND_STATEMENT);
    }
    else if (type == PyTokenTypes.FROM_KEYWORD) {
      parseFromImportStatement(scope);
    }
    else if (COMPOUND_KEYWORDS.contains(type)) {
      // If, while, try, with and the other compound keywords all go to one generic parser here and
      // become COMPOUND_STATEMENT nodes, and elif, else, except and finally each start a statement
      // of their own, unlike the Python plug-in, which builds one node type per statement with its
      // parts inside it.
      parseCompoundStatement(scope);
    }
    else {
      parseSimpleStatement();
    }
    if (myBuilder.getCurrentOffset() == start && !myBuilder.eof()) {
      reportParseStatementError(myBuilder, type);
    }
  }

  /** Nothing of the code was a statement: steps over its first token so that the caller goes on. */
  protected void reportParseStatementError(com.intellij.lang.SyntaxTreeBuilder builder, IElementType firstToken) {
    PsiBuilder.Marker error = myBuilder.mark();
    myBuilder.advanceLexer();
    error.error("statement expected");
  }

  /** Keeps the token types as the lexer gives them. */
  @Override
  public IElementType filter(IElementType source, int start, int end, CharSequence text) {
    // Token types pass through unchanged in this stub, unlike the Python plug-in, where this
    // remapper switches words such as print and exec between identifier and keyword by language
    // level and future imports.
    return source;
  }

  private void parseSimpleStatement() {
    IElementType type = myBuilder.getTokenType();
    PsiBuilder.Marker statement = myBuilder.mark();
    if (type == PyTokenTypes.IMPORT_KEYWORD) {
      myBuilder.advanceLexer();
      parseImportElements(false);
      statement.done(PyElementTypes.IMPORT_STATEMENT);
    }
    else if (type == PyTokenTypes.FROM_KEYWORD) {
      statement.drop();
      parseFromImportStatement(myContext.getScope());
      return;
    }
    else if (SIMPLE_KEYWORDS.contains(type)) {
      myBuilder.advanceLexer();
      if (!atStatementEnd()) getExpressionParser().parseExpression();
      // Each simple keyword statement (pass, return, raise and the rest) becomes one generic
      // SIMPLE_STATEMENT here; the Python plug-in gives each its own node type.
      statement.done(PyElementTypes.SIMPLE_STATEMENT);
    }
    else {
      ExpressionParsing expressions = getExpressionParser();
      if (!expressions.parseSingleExpression(false) && !atToken(PyTokenTypes.MULT)) {
        statement.drop();
        return;
      }
      while (matchToken(PyTokenTypes.COMMA)) {
        if (atStatementEnd()) break;
        expressions.parseSingleExpression(false);
      }
      IElementType statementType = PyElementTypes.EXPRESSION_STATEMENT;
      if (PyTokenTypes.AUG_ASSIGN_OPERATIONS.contains(myBuilder.getTokenType())) {
        myBuilder.advanceLexer();
        expressions.parseExpression();
        statementType = PyElementTypes.AUG_ASSIGNMENT_STATEMENT;
      }
      while (atToken(PyTokenTypes.EQ)) {
        myBuilder.advanceLexer();
        expressions.parseExpression();
        statementType = PyElementTypes.ASSIGNMENT_STATEMENT;
      }
      statement.done(statementType);
    }
    if (!atStatementEnd()) {
      PsiBuilder.Marker error = myBuilder.mark();
      while (!atStatementEnd()) myBuilder.advanceLexer();
      error.error("end of statement expected");
    }
  }

  /** "from a.b import c as d, e" or "from a import *", with the node types checkFromImportKeyword gives. */
  protected void parseFromImportStatement(ParsingScope scope) {
    PsiBuilder.Marker statement = myBuilder.mark();
    myBuilder.advanceLexer();
    while (matchToken(PyTokenTypes.DOT)) { }
    if (atToken(PyTokenTypes.IDENTIFIER)) parseDottedName();
    ImportTypes types = checkFromImportKeyword();
    if (atToken(PyTokenTypes.MULT)) {
      PsiBuilder.Marker star = myBuilder.mark();
      myBuilder.advanceLexer();
      star.done(types.starElement);
    }
    else {
      boolean parenthesized = matchToken(PyTokenTypes.LPAR);
      parseImportElements(true, types.element);
      if (parenthesized) checkMatches(PyTokenTypes.RPAR, "')' expected");
    }
    checkEndOfStatement(scope);
    statement.done(types.statement);
  }

  /** The keyword after the module of a from-import, and the node types of the statement, its names and its star. */
  protected ImportTypes checkFromImportKeyword() {
    checkMatches(PyTokenTypes.IMPORT_KEYWORD, "'import' expected");
    return new ImportTypes(PyElementTypes.FROM_IMPORT_STATEMENT, PyElementTypes.IMPORT_ELEMENT, PyElementTypes.STAR_IMPORT_ELEMENT);
  }

  protected static class ImportTypes {
    public final IElementType statement;
    public final IElementType element;
    public final IElementType starElement;

    public ImportTypes(IElementType statement, IElementType element, IElementType starElement) {
      this.statement = statement;
      this.element = element;
      this.starElement = starElement;
    }
  }

  /** "import a.b as c, d" (or a dialect's own import keyword) as a statement of the given node types. */
  protected void parseImportStatement(ParsingScope scope, IElementType statementType, IElementType elementType) {
    PsiBuilder.Marker statement = myBuilder.mark();
    myBuilder.advanceLexer();
    parseImportElements(false, elementType);
    checkEndOfStatement(scope);
    statement.done(statementType);
  }

  /** A statement of one keyword ("pass", "break", ...). */
  protected void parseKeywordStatement(PsiBuilder builder, IElementType statementType, ParsingScope scope) {
    PsiBuilder.Marker statement = builder.mark();
    builder.advanceLexer();
    checkEndOfStatement(scope);
    statement.done(statementType);
  }

  protected void checkEndOfStatement() {
    checkEndOfStatement(myContext.getScope());
  }

  /** The end of a simple statement: its line break, a semicolon, or the end of the block or of the code. */
  protected void checkEndOfStatement(ParsingScope scope) {
    if (matchToken(PyTokenTypes.STATEMENT_BREAK) || matchToken(PyTokenTypes.SEMICOLON)) return;
    if (myBuilder.eof() || atToken(PyTokenTypes.DEDENT) || atForeignToken()) return;
    PsiBuilder.Marker error = myBuilder.mark();
    while (!atStatementEnd()) myBuilder.advanceLexer();
    error.error("end of statement expected");
    matchToken(PyTokenTypes.STATEMENT_BREAK);
  }

  /** "if c: ... elif c: ... else: ...", with the given keywords (a dialect's own, too) and node type. */
  protected void parseIfStatement(IElementType ifKeyword, IElementType elifKeyword, IElementType elseKeyword, IElementType elementType,
                                  ParsingScope scope) {
    PsiBuilder.Marker statement = myBuilder.mark();
    PsiBuilder.Marker part = myBuilder.mark();
    myBuilder.advanceLexer();
    getExpressionParser().parseExpression();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.IF_PART_IF, scope);
    while (atToken(elifKeyword)) {
      part = myBuilder.mark();
      myBuilder.advanceLexer();
      getExpressionParser().parseExpression();
      checkMatches(PyTokenTypes.COLON, "':' expected");
      parseSuite(part, PyElementTypes.IF_PART_ELIF, scope);
    }
    if (atToken(elseKeyword)) parseElsePart(scope);
    statement.done(elementType);
  }

  private void parseElsePart(ParsingScope scope) {
    PsiBuilder.Marker part = myBuilder.mark();
    myBuilder.advanceLexer();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(part, PyElementTypes.ELSE_PART, scope);
  }

  /** "for x in y: ..." without its else part. */
  protected void parseForPart(ParsingScope scope) {
    PsiBuilder.Marker part = myBuilder.mark();
    myBuilder.advanceLexer();
    ExpressionParsing expressions = getExpressionParser();
    expressions.parseExpression(true, true);
    checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
    expressions.parseExpression();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(scope);
    part.done(PyElementTypes.FOR_PART);
  }

  /** "class C(bases): ..." from its keyword; the marker (before any decorators) becomes the class. */
  public void parseClassDeclaration(PsiBuilder.Marker classMarker, ParsingScope scope) {
    myBuilder.advanceLexer();
    checkMatches(PyTokenTypes.IDENTIFIER, "class name expected");
    if (atToken(PyTokenTypes.LPAR)) getExpressionParser().parseArgumentList();
    else myBuilder.mark().done(PyElementTypes.ARGUMENT_LIST);
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(classMarker, PyElementTypes.CLASS_DECLARATION, scope.withClass(true));
  }

  /** The suite after a colon, then the marker done as the statement of the given type. */
  public void parseSuite(com.intellij.lang.SyntaxTreeBuilder.Marker endMarker, IElementType elementType) {
    parseSuite(myContext.getScope());
    if (endMarker != null) endMarker.done(elementType);
  }

  public void parseSuite(PsiBuilder.Marker endMarker, IElementType elementType, ParsingScope scope) {
    parseSuite(scope);
    endMarker.done(elementType);
  }

  private void parseImportElements(boolean fromImport) {
    parseImportElements(fromImport, PyElementTypes.IMPORT_ELEMENT);
  }

  private void parseImportElements(boolean fromImport, IElementType elementType) {
    do {
      PsiBuilder.Marker element = myBuilder.mark();
      if (fromImport) {
        PsiBuilder.Marker name = myBuilder.mark();
        if (!checkMatches(PyTokenTypes.IDENTIFIER, "name expected")) {
          name.drop();
          element.drop();
          return;
        }
        name.done(getExpressionParser().getReferenceType());
      }
      else if (!atToken(PyTokenTypes.IDENTIFIER)) {
        element.drop();
        myBuilder.error("name expected");
        return;
      }
      else {
        parseDottedName();
      }
      if (matchToken(PyTokenTypes.AS_KEYWORD)) {
        PsiBuilder.Marker alias = myBuilder.mark();
        checkMatches(PyTokenTypes.IDENTIFIER, "name expected");
        alias.done(PyElementTypes.TARGET_EXPRESSION);
      }
      element.done(elementType);
    }
    while (matchToken(PyTokenTypes.COMMA));
  }

  /** "a.b.c" as nested references. */
  private void parseDottedName() {
    IElementType referenceType = getExpressionParser().getReferenceType();
    PsiBuilder.Marker name = myBuilder.mark();
    myBuilder.advanceLexer();
    name.done(referenceType);
    while (atToken(PyTokenTypes.DOT)) {
      name = name.precede();
      myBuilder.advanceLexer();
      checkMatches(PyTokenTypes.IDENTIFIER, "name expected");
      name.done(referenceType);
    }
  }

  private void parseCompoundStatement(ParsingScope scope) {
    PsiBuilder.Marker statement = myBuilder.mark();
    IElementType keyword = myBuilder.getTokenType();
    myBuilder.advanceLexer();
    ExpressionParsing expressions = getExpressionParser();
    if (!atToken(PyTokenTypes.COLON)) {
      expressions.parseExpression();
      if (matchToken(PyTokenTypes.AS_KEYWORD)) expressions.parseExpression(false, true);
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(scope);
    statement.done(PyElementTypes.COMPOUND_STATEMENT);
  }

  /** The statements after a colon: on the same line, or on the indented lines that follow. */
  public void parseSuite(ParsingScope scope) {
    PsiBuilder.Marker suite = myBuilder.mark();
    if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      myBuilder.advanceLexer();
      if (matchToken(PyTokenTypes.INDENT)) {
        while (!myBuilder.eof() && !atToken(PyTokenTypes.DEDENT) && !atForeignToken()) parseStatement(scope);
        matchToken(PyTokenTypes.DEDENT);
      }
      else {
        myBuilder.error("indent expected");
      }
    }
    else if (!atForeignToken()) {
      parseSimpleStatement();
      matchToken(PyTokenTypes.STATEMENT_BREAK);
    }
    suite.done(PyElementTypes.STATEMENT_LIST);
  }

  private boolean atStatementEnd() {
    return atToken(PyTokenTypes.STATEMENT_BREAK) || atToken(PyTokenTypes.SEMICOLON) || atToken(PyTokenTypes.DEDENT) ||
           atToken(PyTokenTypes.INDENT) || atForeignToken();
  }

  @Override
  protected ExpressionParsing getExpressionParser() {
    return myContext.getExpressionParser();
  }
}
