/*
 * Extends the Python statement parser so it also recognizes Cython statements, building the tree
 * through PsiBuilder markers. parseStatement looks at the current token and routes it to the
 * typedef, macro DEF/IF, cimport, include, property or cdef/cpdef parsers; anything else goes to
 * the Python parser. parseCdefStatement reads the visibility and api modifiers, then chooses among
 * extern blocks, cdef blocks, classes, structs, unions, enums, C++ classes and functions or
 * variables. The scope's cdef flag, set through withCdef for nested suites, makes each statement
 * inside a cdef or extern block parse as a declaration even without a keyword. Most methods
 * receive or open a marker at the statement start and close it with a single element type once its
 * tokens are consumed.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingScope;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.PyStubElementType;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CythonStatementParsing extends StatementParsing {
  protected CythonStatementParsing(CythonParsingContext context, @Nullable FUTURE future) {
    super(context, future);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    // The cast relies on the constructor, which only accepts a CythonParsingContext and passes it
    // to the superclass.
    return (CythonParsingContext)myContext;
  }

  @Override
  public void parseStatement(ParsingScope scope) {
    // Callers must pass a CythonParsingScope; any other scope type fails this cast with
    // ClassCastException.
    final CythonParsingScope cythonScope = (CythonParsingScope)scope;
    boolean cdef = cythonScope.isCdef();
    final PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker cdefMarker = null;
    // Inside a cdef block, a bare pass is handled here first, because the cdef flag below would
    // otherwise send it to declaration parsing.
    if (atToken(PyTokenTypes.PASS_KEYWORD) && cdef) {
      parseKeywordStatement(builder, PyElementTypes.PASS_STATEMENT, scope);
      return;
    }
    else if (atToken(CythonTokenTypes.CTYPEDEF_KEYWORD)) {
      parseTypedefStatement(scope);
      return;
    }
    else if (atToken(CythonTokenTypes.UPPPER_DEF_KEYWORD)) {
      parseMacroDefStatement(scope);
      return;
    }
    else if (atToken(CythonTokenTypes.UPPPER_IF_KEYWORD)) {
      parseIfStatement(CythonTokenTypes.UPPPER_IF_KEYWORD, CythonTokenTypes.UPPER_ELIF_KEYWORD, CythonTokenTypes.UPPER_ELSE_KEYWORD,
                       CythonElementTypes.MACRO_IF_STATEMENT, scope);
      return;
    }
    else if (atToken(CythonTokenTypes.CIMPORT_KEYWORD)) {
      parseImportStatement(scope, CythonElementTypes.CIMPORT_STATEMENT, CythonElementTypes.CIMPORT_ELEMENT);
      return;
    }
    else if (atToken(CythonTokenTypes.CDEF_KEYWORD) || atToken(CythonTokenTypes.CPDEF_KEYWORD)) {
      cdef = true;
      // The marker is placed before the cdef/cpdef keyword so that the finished declaration
      // element includes it; the keyword is consumed right after.
      cdefMarker = builder.mark();
      nextToken();
    }
    if (cdef) {
      // When cdef comes only from the scope, there was no keyword, so the marker starts at the
      // current token. For example, the line `int f(int)` inside `cdef extern from "x.h":` arrives
      // here and is parsed as a declaration.
      if (cdefMarker == null) {
        cdefMarker = builder.mark();
      }
      parseCdefStatement(cdefMarker, cythonScope);
    }
    else if (atToken(CythonTokenTypes.INCLUDE_KEYWORD)) {
      parseIncludeStatement(scope);
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && "property".equals(builder.getTokenText())) {
      parsePropertyDeclaration(scope);
    }
    else {
      super.parseStatement(scope);
    }
  }

  /**
   * Parses `property name:` followed by a suite. The marker opened at the word property is handed
   * to parseSuite together with PROPERTY_DECLARATION instead of being closed here.
   */
  private void parsePropertyDeclaration(ParsingScope scope) {
    final PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, myBuilder);
    }
    else {
      myBuilder.error("identifier expected");
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(marker, CythonElementTypes.PROPERTY_DECLARATION, scope);
  }

  /**
   * Parses `include` followed by one string literal. If the literal is missing, an error is
   * reported but the INCLUDE_STATEMENT node is still completed.
   */
  private void parseIncludeStatement(ParsingScope scope) {
    final PsiBuilder.Marker marker = myBuilder.mark();
    nextToken();
    if (!getExpressionParser().parseStringLiteralExpression()) {
      myBuilder.error("string literal expected");
    }
    checkEndOfStatement(scope);
    marker.done(CythonElementTypes.INCLUDE_STATEMENT);
  }

  /**
   * Parses ctypedef. A class, struct, union or enum after the modifiers is parsed with a fresh
   * marker of its own, so TYPEDEF_STATEMENT wraps a complete declaration element. Otherwise a base
   * type and a name are read, as in `ctypedef unsigned long ulong`.
   */
  private void parseTypedefStatement(ParsingScope scope) {
    final PsiBuilder builder = myContext.getBuilder();
    final PsiBuilder.Marker marker = builder.mark();
    nextToken();
    final CythonDeclParsing declParser = getParsingContext().getDeclParser();
    declParser.parseVisibilityDecl();
    declParser.parseApiDecl();

    // The token text is read only after the modifiers are consumed, so the word checks below see
    // the token that follows them.
    final String tokenText = builder.getTokenText();
    if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      // The class is parsed with the cdef flag cleared, so the statements in its body are not
      // forced into declaration parsing.
      parseCdefClassDeclaration(builder.mark(), ((CythonParsingScope)scope).withCdef(false));
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && ("struct".equals(tokenText) || "union".equals(tokenText) || "packed".equals(tokenText))) {
      parseStructOrUnionDeclaration(builder.mark(), scope);
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && "enum".equals(tokenText)) {
      parseEnumDeclaration(builder.mark(), scope);
    }
    else {
      declParser.parseBaseTypeDecl(true);
      declParser.parseNameDecl(false, true, false);
      checkEndOfStatement(scope);
    }

    marker.done(CythonElementTypes.TYPEDEF_STATEMENT);
  }

  /**
   * Shared by class and cppclass forms; the first nextToken skips that keyword. In a dotted name,
   * the name marker is dropped and reopened after each dot, so for `pkg.mod.Foo` only `Foo`
   * becomes the NAME_DECL.
   */
  public void parseCdefClassDeclaration(PsiBuilder.Marker marker, ParsingScope scope) {
    nextToken();
    PsiBuilder.Marker qualifiedNameMarker = myBuilder.mark();
    expectIdentifier();
    while (atToken(PyTokenTypes.DOT)) {
      nextToken();
      qualifiedNameMarker.drop();
      qualifiedNameMarker = myBuilder.mark();
      expectIdentifier();
    }
    qualifiedNameMarker.done(CythonElementTypes.NAME_DECL);
    final CythonParsingScope cythonScope = (CythonParsingScope)scope;
    // Template parameters are accepted only in a cdef scope, and parseCdefStatement sets that flag
    // only for cppclass. For example, `cppclass Vec[T, U]` yields a PARAMETER_LIST covering T and
    // U.
    if (atToken(PyTokenTypes.LBRACKET) && cythonScope.isCdef()) {
      PsiBuilder.Marker templateMarker = myBuilder.mark();
      nextToken();
      expectIdentifier();
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        expectIdentifier();
      }
      checkMatches(PyTokenTypes.RBRACKET, "']' expected");
      templateMarker.done(PyElementTypes.PARAMETER_LIST);
    }
    // An `as` alias is consumed without producing any element of its own.
    if (atToken(PyTokenTypes.AS_KEYWORD)) {
      nextToken();
      expectIdentifier();
    }
    final IElementType elementType = myBuilder.getTokenType();
    if (elementType == PyTokenTypes.LPAR) {
      getExpressionParser().parseArgumentList();
    }
    else {
      // Without parentheses an empty ARGUMENT_LIST is still created, so every class element has an
      // argument-list child.
      myBuilder.mark().done(PyElementTypes.ARGUMENT_LIST);
    }
    if (atToken(PyTokenTypes.LBRACKET)) {
      // A bracketed list such as `[object o, type t]` may follow the bases.
      parseObjectOrTypeList();
    }
    if (atToken(PyTokenTypes.COLON)) {
      nextToken();
      parseSuite(scope.withClass(true));
    }
    else {
      // Declarations without a body, such as `cdef class Foo`, get an empty STATEMENT_LIST so that
      // the class node keeps the same shape as one with a body.
      myBuilder.mark().done(PyElementTypes.STATEMENT_LIST);
      checkEndOfStatement(scope);
    }
    marker.done(CythonElementTypes.CLASS_DECLARATION);
  }

  /**
   * Each entry that starts with object or type consumes that word and one identifier. Any other
   * identifier is not consumed; the loop then stops because no comma follows, and the
   * closing-bracket check reports "'object' or 'type' expected".
   */
  private void parseObjectOrTypeList() {
    assertCurrentToken(PyTokenTypes.LBRACKET);
    nextToken();
    while (atToken(PyTokenTypes.IDENTIFIER)) {
      final String text = myBuilder.getTokenText();
      if ("object".equals(text) || "type".equals(text)) {
        nextToken();
        expectIdentifier();
      }
      if (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        continue;
      }
      break;
    }
    checkMatches(PyTokenTypes.RBRACKET, "'object' or 'type' expected");
  }

  @SuppressWarnings("unchecked")
  @Override
  protected ImportTypes checkFromImportKeyword() {
    final PsiBuilder builder = myContext.getBuilder();
    final IElementType tokenType = builder.getTokenType();
    PyStubElementType fro = PyElementTypes.FROM_IMPORT_STATEMENT;
    PyStubElementType imp = PyElementTypes.IMPORT_ELEMENT;
    PyElementType star = PyElementTypes.STAR_IMPORT_ELEMENT;
    if (tokenType == PyTokenTypes.IMPORT_KEYWORD) {
      nextToken();
    }
    else if (tokenType == CythonTokenTypes.CIMPORT_KEYWORD) {
      nextToken();
      fro = CythonElementTypes.FROM_CIMPORT_STATEMENT;
      imp = CythonElementTypes.CIMPORT_ELEMENT;
      star = CythonElementTypes.STAR_CIMPORT_ELEMENT;
    }
    else {
      builder.error("'import' or 'cimport' expected");
    }
    return new ImportTypes(fro, imp, star);
  }

  @Override
  protected void parseForPart(ParsingScope scope) {
    PsiBuilder.Marker forElementMarker = myBuilder.mark();
    ExpressionParsing expressionParser = getExpressionParser();
    PyElementType result = PyElementTypes.FOR_PART;
    // Skips the for keyword before the target expression is parsed.
    myBuilder.advanceLexer();
    expressionParser.parseExpression(true, true);
    if (atToken(PyTokenTypes.IN_KEYWORD)) {
      nextToken();
      expressionParser.parseExpression();
    }
    else if (atToken(PyTokenTypes.FROM_KEYWORD)) {
      result = CythonElementTypes.FOR_PART;
      nextToken();
      expressionParser.parseExpression();
      if (atToken(CythonTokenTypes.BY_KEYWORD)) {
        nextToken();
        expressionParser.parseExpression();
      }
    }
    else {
      myBuilder.error("'in' or 'from' expected");
    }
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(scope);
    forElementMarker.done(result);
  }

  /**
   * Parses the compile-time constant `DEF NAME = expr`; the name is marked as a TARGET_EXPRESSION
   * so that it appears as an assignment target.
   */
  private void parseMacroDefStatement(ParsingScope scope) {
    assertCurrentToken(CythonTokenTypes.UPPPER_DEF_KEYWORD);

    final PsiBuilder builder = myContext.getBuilder();
    PsiBuilder.Marker defMarker = builder.mark();
    nextToken();
    PsiBuilder.Marker nameMarker = builder.mark();
    expectIdentifier();
    nameMarker.done(PyElementTypes.TARGET_EXPRESSION);
    checkMatches(PyTokenTypes.EQ, "'=' expected");
    getExpressionParser().parseExpression();
    checkEndOfStatement(scope);

    defMarker.done(CythonElementTypes.MACRO_DEF_STATEMENT);
  }

  /**
   * The marker is already open, either before the cdef keyword or at the statement start. The
   * extern-from branch requires extern among the parsed modifiers. The `import` branch consumes
   * that word and then expects the same `from` block. A bare `cdef:` opens a block whose lines are
   * each parsed as declarations.
   */
  protected void parseCdefStatement(PsiBuilder.Marker marker, CythonParsingScope scope) {
    final PsiBuilder builder = myContext.getBuilder();
    final CythonDeclParsing declParser = getParsingContext().getDeclParser();
    List<String> vis = declParser.parseVisibilityDecl();
    declParser.parseApiDecl();
    final String tokenText = builder.getTokenText();

    if (vis.contains("extern") && atToken(PyTokenTypes.FROM_KEYWORD)) {
      // For example `cdef extern from "math.h":` followed by an indented block of C prototypes.
      parseExternFromBlock(marker, scope);
    }
    else if (atToken(PyTokenTypes.IMPORT_KEYWORD)) {
      nextToken();
      parseExternFromBlock(marker, scope);
    }
    else if (atToken(PyTokenTypes.COLON)) {
      nextToken();
      parseSuite(marker, CythonElementTypes.CDEF_BLOCK, scope.withCdef(true));
    }
    else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      parseCdefClassDeclaration(marker, scope.withCdef(false));
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && ("struct".equals(tokenText) || "union".equals(tokenText) || "packed".equals(tokenText))) {
      parseStructOrUnionDeclaration(marker, scope);
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && "enum".equals(tokenText)) {
      parseEnumDeclaration(marker, scope);
    }
    else if (atToken(PyTokenTypes.IDENTIFIER) && "cppclass".equals(tokenText)) {
      parseCdefClassDeclaration(marker, scope.withCdef(true));
    }
    else {
      parseCdefFunctionOrVariable(marker, scope);
    }
  }

  /**
   * The enum name is optional, so anonymous enums are allowed. After the colon comes either an
   * indented block of item lines or a single item line on the same line. If the colon is missing,
   * the ENUM_DECLARATION is closed with no body.
   */
  private void parseEnumDeclaration(PsiBuilder.Marker marker, ParsingScope scope) {
    final PsiBuilder builder = myContext.getBuilder();
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, builder);
      getParsingContext().getDeclParser().parseCanonicalName();
    }

    if (checkMatches(PyTokenTypes.COLON, "':' expected")) {
      if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
        nextToken();
        final PsiBuilder.Marker list = myBuilder.mark();
        if (checkMatches(PyTokenTypes.INDENT, "indent expected")) {
          // The loop also stops at end of file, and the dedent check is skipped there, so an
          // unterminated block at the end of a file reports no extra error.
          while (!builder.eof() && !atToken(PyTokenTypes.DEDENT)) {
            parseEnumItem(scope);
          }
          list.done(PyElementTypes.STATEMENT_LIST);
          if (!builder.eof()) {
            checkMatches(PyTokenTypes.DEDENT, "dedent expected");
          }
        }
        else {
          // With no indent the list marker is dropped, so no empty STATEMENT_LIST is created.
          list.drop();
        }
      }
      else {
        parseEnumItem(scope);
      }
    }
    marker.done(CythonElementTypes.ENUM_DECLARATION);
  }

  /**
   * One line of an enum body: either pass, or comma-separated items grouped into a VARIABLE_LIST.
   * A trailing comma is allowed: in `A, B,` the loop stops at the statement break. A newline is
   * then required unless the file has ended.
   */
  private void parseEnumItem(ParsingScope scope) {
    if (atToken(PyTokenTypes.PASS_KEYWORD)) {
      parseKeywordStatement(myBuilder, PyElementTypes.PASS_STATEMENT, scope);
    }
    else {
      final PsiBuilder.Marker list = myBuilder.mark();
      parseVariableItem();
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        if (myBuilder.eof() || atToken(PyTokenTypes.STATEMENT_BREAK)) {
          break;
        }
        parseVariableItem();
      }
      list.done(CythonElementTypes.VARIABLE_LIST);
      if (!myBuilder.eof()) {
        checkMatches(PyTokenTypes.STATEMENT_BREAK, "newline expected");
      }
    }
  }

  /**
   * Four markers are opened at the same position. With `= value`, the inner two become
   * TARGET_EXPRESSION and ASSIGNMENT_STATEMENT, giving VARIABLE > NAME_DECL > ASSIGNMENT_STATEMENT
   * > (TARGET_EXPRESSION, value). Without a value, both are dropped. Markers are closed innermost
   * first, as PsiBuilder requires nesting.
   */
  private void parseVariableItem() {
    final PsiBuilder builder = myContext.getBuilder();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      PsiBuilder.Marker variableMarker = builder.mark();
      PsiBuilder.Marker listMarker = builder.mark();
      PsiBuilder.Marker statementMarker = builder.mark();
      final PsiBuilder.Marker nameDeclMarker = builder.mark();
      nextToken();
      getParsingContext().getDeclParser().parseCanonicalName();
      if (atToken(PyTokenTypes.EQ)) {
        nameDeclMarker.done(PyElementTypes.TARGET_EXPRESSION);
        nextToken();
        getExpressionParser().parseSingleExpression(false);
        statementMarker.done(PyElementTypes.ASSIGNMENT_STATEMENT);
      }
      else {
        nameDeclMarker.drop();
        statementMarker.drop();
      }
      listMarker.done(CythonElementTypes.NAME_DECL);
      variableMarker.done(CythonElementTypes.VARIABLE);
    }
    else {
      builder.error("identifier expected");
      // Skipping the bad token guarantees progress, so the enum block loop cannot repeat forever
      // on the same token.
      nextToken();
    }
  }

  private void parseStructOrUnionDeclaration(PsiBuilder.Marker marker, ParsingScope scope) {
    final PsiBuilder builder = myContext.getBuilder();
    // For `packed struct P`, the word packed is consumed here and the word struct by the nextToken
    // below. If struct is missing after packed, an error is reported but whatever token follows is
    // still consumed as the keyword.
    if ("packed".equals(builder.getTokenText())) {
      nextToken();
      if (!atToken(PyTokenTypes.IDENTIFIER) || !"struct".equals(builder.getTokenText())) {
        builder.error("'struct' expected");
      }
    }
    nextToken();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      buildTokenElement(CythonElementTypes.NAME_DECL, builder);
    }
    else {
      builder.error("identifier expected");
    }
    getParsingContext().getDeclParser().parseCanonicalName();
    if (atToken(PyTokenTypes.COLON)) {
      nextToken();
      if (checkMatches(PyTokenTypes.STATEMENT_BREAK, "newline expected")) {
        final PsiBuilder.Marker list = myBuilder.mark();
        if (checkMatches(PyTokenTypes.INDENT, "indent expected")) {
          // Each body line is either pass or a field or method declaration, parsed with a fresh
          // marker of its own.
          while (!builder.eof() && !atToken(PyTokenTypes.DEDENT)) {
            if (atToken(PyTokenTypes.PASS_KEYWORD)) {
              parseKeywordStatement(builder, PyElementTypes.PASS_STATEMENT, scope);
            }
            else {
              parseCdefFunctionOrVariable(builder.mark(), scope);
            }
          }
          list.done(PyElementTypes.STATEMENT_LIST);
          if (!builder.eof()) {
            checkMatches(PyTokenTypes.DEDENT, "dedent expected");
          }
        }
        else {
          list.drop();
        }
      }
    }
    else if (atToken(PyTokenTypes.STATEMENT_BREAK)) {
      nextToken();
    }
    else {
      builder.error("':' or newline expected");
    }
    marker.done(CythonElementTypes.STRUCT_OR_UNION_DECLARATION);
  }

  /**
   * Parses `from "header.h"` or `from *`, an optional `namespace "ns"`, an optional nogil and the
   * colon. The block that follows is parsed in cdef scope, so each of its lines is a declaration.
   */
  private void parseExternFromBlock(PsiBuilder.Marker marker, CythonParsingScope scope) {
    checkMatches(PyTokenTypes.FROM_KEYWORD, "'from' expected");

    final PsiBuilder builder = myContext.getBuilder();
    if (atToken(PyTokenTypes.MULT)) {
      nextToken();
    }
    else {
      if (!getExpressionParser().parseStringLiteralExpression()) {
        builder.error("string literal or '*' expected");
      }
    }

    if (atToken(PyTokenTypes.IDENTIFIER) && "namespace".equals(builder.getTokenText())) {
      nextToken();
      if (!getExpressionParser().parseStringLiteralExpression()) {
        builder.error("string literal expected");
      }
    }

    getParsingContext().getDeclParser().parseNoGilDecl();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    parseSuite(marker, CythonElementTypes.CDEF_BLOCK, scope.withCdef(true));
  }

  /**
   * Reads inline, the base type and a declarator. The returned DeclaratorType decides the result.
   * A colon means a function with a body; a non-function declarator before a colon gets an error
   * and an empty PARAMETER_LIST. A function without a colon is a prototype. Anything else is a
   * list of variables, as in `cdef int a, b`.
   */
  private void parseCdefFunctionOrVariable(PsiBuilder.Marker marker, ParsingScope scope) {
    final CythonParsingScope cythonScope = (CythonParsingScope)scope;
    final PsiBuilder builder = myContext.getBuilder();
    final CythonDeclParsing declParser = getParsingContext().getDeclParser();
    declParser.parseInlineDecl();
    declParser.parseBaseTypeDecl(true);
    PsiBuilder.Marker declaratorMarker = builder.mark();
    final CythonDeclParsing.DeclaratorType type = declParser.parseNameDecl(false, true, true);
    if (atToken(PyTokenTypes.COLON)) {
      // In the function cases the declarator marker is dropped, because the outer marker becomes
      // the FUNCTION_DECLARATION.
      declaratorMarker.drop();
      if (type != CythonDeclParsing.DeclaratorType.FUNCTION) {
        builder.error("'(' expected");
        final PsiBuilder.Marker plist = myBuilder.mark();
        plist.done(PyElementTypes.PARAMETER_LIST);
      }
      nextToken();
      // The body is parsed with the cdef flag cleared, so its statements follow Python rules
      // unless they start with cdef themselves.
      parseSuite(marker, CythonElementTypes.FUNCTION_DECLARATION, cythonScope.withCdef(false));
    }
    else if (type == CythonDeclParsing.DeclaratorType.FUNCTION) {
      declaratorMarker.drop();
      checkEndOfStatement(scope);
      marker.done(CythonElementTypes.FUNCTION_DECLARATION);
    }
    else {
      declaratorMarker.done(CythonElementTypes.VARIABLE);
      while (atToken(PyTokenTypes.COMMA)) {
        nextToken();
        // A trailing comma directly before the end of the statement ends the list without
        // reporting a missing declarator.
        if (PyTokenTypes.END_OF_STATEMENT.contains(builder.getTokenType())) {
          break;
        }
        declaratorMarker = builder.mark();
        declParser.parseNameDecl(false, true, true);
        declaratorMarker.done(CythonElementTypes.VARIABLE);
      }
      checkEndOfStatement(scope);
      marker.done(CythonElementTypes.VARIABLE_LIST);
    }
  }

  /**
   * Returns whether an identifier matched; callers in this class ignore the result and rely on the
   * reported error.
   */
  private boolean expectIdentifier() {
    return checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
  }
}
