// Stand-in for the IDE host (the Python plug-in): parses one Python statement into the tree: simple statements
// (expressions, assignments, imports, keyword statements) and compound ones with their indented suites. Code ends at the
// statement break, a dedent, or the first token of another language (the template's own).
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class StatementParsing extends Parsing {
  private static final TokenSet COMPOUND_KEYWORDS = TokenSet.create(
    PyTokenTypes.IF_KEYWORD, PyTokenTypes.ELIF_KEYWORD, PyTokenTypes.ELSE_KEYWORD, PyTokenTypes.WHILE_KEYWORD, PyTokenTypes.FOR_KEYWORD,
    PyTokenTypes.TRY_KEYWORD, PyTokenTypes.EXCEPT_KEYWORD, PyTokenTypes.FINALLY_KEYWORD, PyTokenTypes.WITH_KEYWORD, PyTokenTypes.CLASS_KEYWORD);
  private static final TokenSet SIMPLE_KEYWORDS = TokenSet.create(
    PyTokenTypes.PASS_KEYWORD, PyTokenTypes.BREAK_KEYWORD, PyTokenTypes.CONTINUE_KEYWORD, PyTokenTypes.RETURN_KEYWORD, PyTokenTypes.DEL_KEYWORD,
    PyTokenTypes.RAISE_KEYWORD, PyTokenTypes.ASSERT_KEYWORD, PyTokenTypes.GLOBAL_KEYWORD, PyTokenTypes.PRINT_KEYWORD, PyTokenTypes.EXEC_KEYWORD,
    PyTokenTypes.YIELD_KEYWORD);

  public StatementParsing(ParsingContext context) {
    super(context);
  }

  public void parseStatement() {
    int start = myBuilder.getCurrentOffset();
    IElementType type = myBuilder.getTokenType();
    if (type == PyTokenTypes.STATEMENT_BREAK || type == PyTokenTypes.SEMICOLON) {
      myBuilder.advanceLexer();
      return;
    }
    if (type == PyTokenTypes.DEF_KEYWORD) {
      parseFunctionDeclaration();
    }
    else if (COMPOUND_KEYWORDS.contains(type)) {
      parseCompoundStatement();
    }
    else {
      parseSimpleStatement();
    }
    if (myBuilder.getCurrentOffset() == start && !myBuilder.eof()) {
      // nothing of it was a statement: step over the token so that the caller goes on
      PsiBuilder.Marker error = myBuilder.mark();
      myBuilder.advanceLexer();
      error.error("statement expected");
    }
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
      myBuilder.advanceLexer();
      while (matchToken(PyTokenTypes.DOT)) { }
      if (atToken(PyTokenTypes.IDENTIFIER)) parseDottedName();
      checkMatches(PyTokenTypes.IMPORT_KEYWORD, "'import' expected");
      if (atToken(PyTokenTypes.MULT)) {
        PsiBuilder.Marker star = myBuilder.mark();
        myBuilder.advanceLexer();
        star.done(PyElementTypes.STAR_IMPORT_ELEMENT);
      }
      else {
        boolean parenthesized = matchToken(PyTokenTypes.LPAR);
        parseImportElements(true);
        if (parenthesized) checkMatches(PyTokenTypes.RPAR, "')' expected");
      }
      statement.done(PyElementTypes.FROM_IMPORT_STATEMENT);
    }
    else if (SIMPLE_KEYWORDS.contains(type)) {
      myBuilder.advanceLexer();
      if (!atStatementEnd()) getExpressionParser().parseExpression();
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

  private void parseImportElements(boolean fromImport) {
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
      element.done(PyElementTypes.IMPORT_ELEMENT);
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

  private void parseFunctionDeclaration() {
    PsiBuilder.Marker function = myBuilder.mark();
    myBuilder.advanceLexer();
    checkMatches(PyTokenTypes.IDENTIFIER, "function name expected");
    new FunctionParsing(myContext).parseParameterList();
    if (matchToken(PyTokenTypes.RARROW)) getExpressionParser().parseSingleExpression(false);
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite();
    function.done(PyElementTypes.FUNCTION_DECLARATION);
  }

  private void parseCompoundStatement() {
    PsiBuilder.Marker statement = myBuilder.mark();
    IElementType keyword = myBuilder.getTokenType();
    myBuilder.advanceLexer();
    ExpressionParsing expressions = getExpressionParser();
    if (keyword == PyTokenTypes.FOR_KEYWORD) {
      expressions.parseExpression(true, true);
      checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
      expressions.parseExpression();
    }
    else if (keyword == PyTokenTypes.CLASS_KEYWORD) {
      checkMatches(PyTokenTypes.IDENTIFIER, "class name expected");
      if (atToken(PyTokenTypes.LPAR)) expressions.parseArgumentList();
    }
    else if (!atToken(PyTokenTypes.COLON)) {
      expressions.parseExpression();
      if (matchToken(PyTokenTypes.AS_KEYWORD)) expressions.parseExpression(false, true);
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite();
    statement.done(PyElementTypes.COMPOUND_STATEMENT);
  }

  /** The statements after a colon: on the same line, or on the indented lines that follow. */
  private void parseSuite() {
    PsiBuilder.Marker suite = myBuilder.mark();
    if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      myBuilder.advanceLexer();
      if (matchToken(PyTokenTypes.INDENT)) {
        while (!myBuilder.eof() && !atToken(PyTokenTypes.DEDENT) && !atForeignToken()) parseStatement();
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

  private ExpressionParsing getExpressionParser() {
    return myContext.getExpressionParser();
  }
}
