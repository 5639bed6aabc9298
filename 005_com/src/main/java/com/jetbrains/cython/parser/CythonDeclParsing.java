/*
 * Parses Cython C declarations: optional visibility, api, inline and nogil words, base types
 * (builtin, qualified, plain or parenthesized), and declarators built from pointer and reference
 * prefixes, array suffixes and function parameter lists. The results are PSI nodes such as
 * NAME_DECL, ARRAY_DECL, EXCEPTION_DECL and SIMPLE_BASE_TYPE_DECL. Callers run parseBaseTypeDecl
 * and then parseNameDecl as a pair. parseNameDecl and parseDeclaratorId call each other to take
 * one prefix per level, and they report through DeclaratorType whether the declarator was empty, a
 * variable or a function. Several helpers look ahead by marking, advancing and rolling back, so
 * they leave the token position where it was.
 */
package com.jetbrains.cython.parser;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.PsiBuilder;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.Parsing;
import com.jetbrains.python.parsing.ParsingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @noinspection WeakerAccess
 */
public class CythonDeclParsing extends Parsing {
  protected CythonDeclParsing(ParsingContext context) {
    super(context);
  }

  /**
   * EMPTY means no name and no parenthesized group was found. FUNCTION means the first suffix
   * after the name was a parameter list. VARIABLE covers every other shape.
   */
  public static enum DeclaratorType {
    EMPTY, VARIABLE, FUNCTION
  }

  /**
   * Parses an optional visibility modifier listed in {@link CythonNames#VISIBILITY_MODIFIERS}.
   */
  protected List<String> parseVisibilityDecl() {
    // The list holds at most one modifier. It is empty when the current token is not an identifier
    // or is not in the modifier set, and in that case nothing is consumed.
    List<String> result = new ArrayList<String>();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      String name = myContext.getBuilder().getTokenText();
      if (CythonNames.VISIBILITY_MODIFIERS.contains(name)) {
        result.add(name);
        nextToken();
      }
    }
    return result;
  }

  /**
   * Returns true only when an "api" identifier was found and consumed.
   */
  protected boolean parseApiDecl() {
    if (atToken(PyTokenTypes.IDENTIFIER) && "api".equals(myBuilder.getTokenText())) {
      nextToken();
      return true;
    }
    return false;
  }

  /**
   * Consumes an optional "inline" word and reports nothing, so callers cannot tell whether it was
   * present.
   */
  protected void parseInlineDecl() {
    if (atToken(PyTokenTypes.IDENTIFIER) && "inline".equals(myContext.getBuilder().getTokenText())) {
      nextToken();
    }
  }

  /**
   * Parses one declarator. The kind returned comes from the first suffix seen, or else from the
   * name part. For example, "f(int)" gives VARIABLE from the name and then FUNCTION from the "("
   * suffix; "a[3][4]" gives VARIABLE. In "(*f)(int)" the group has already set VARIABLE, so the
   * later parameter list does not change it.
   */
  protected DeclaratorType parseNameDecl(boolean emptyDeclarator, boolean allowOperator, boolean parseAssignment) {
    final PsiBuilder.Marker declaratorMarker = myContext.getBuilder().mark();
    DeclaratorType result = DeclaratorType.EMPTY;
    DeclaratorType type = DeclaratorType.EMPTY;
    // A leading "(" starts a grouped declarator such as "(*f)". The group's inner kind is
    // discarded, and the group as a whole counts as VARIABLE.
    final boolean inExpr = atToken(PyTokenTypes.LPAR);
    if (inExpr) {
      nextToken();
      parseNameDecl(emptyDeclarator, allowOperator, parseAssignment);
      checkMatches(PyTokenTypes.RPAR, "')' expected");
      result = DeclaratorType.VARIABLE;
    }
    else {
      type = parseDeclaratorId(emptyDeclarator, allowOperator, parseAssignment);
      // With no name, the marker is dropped so that no empty NAME_DECL node appears, and suffixes
      // are not looked at.
      if (type == DeclaratorType.EMPTY) {
        declaratorMarker.drop();
        return type;
      }
    }
    // Suffixes can repeat in any order. Only the first one sets the result, because later ones see
    // a result that is no longer EMPTY.
    while (atAnyOfTokens(PyTokenTypes.LBRACKET, PyTokenTypes.LPAR)) {
      if (atToken(PyTokenTypes.LBRACKET)) {
        parseArrayDecl();
        if (result == DeclaratorType.EMPTY) {
          result = DeclaratorType.VARIABLE;
        }
      }
      else {
        parseFunctionDeclarator();
        if (result == DeclaratorType.EMPTY) {
          result = DeclaratorType.FUNCTION;
        }
      }
    }
    declaratorMarker.done(CythonElementTypes.NAME_DECL);
    return result != DeclaratorType.EMPTY ? result : type;
  }

  /**
   * Parses what follows a function declarator in a fixed order: parameters and return annotation
   * through the shared function parser, then nogil, then an except clause, then "with gil".
   */
  private void parseFunctionDeclarator() {
    FunctionParsing functionParsing = getFunctionParser();
    functionParsing.parseParameterList();
    functionParsing.parseReturnTypeAnnotation();

    PsiBuilder builder = myContext.getBuilder();
    parseNoGilDecl();
    parseExceptDecl();
    if (atToken(PyTokenTypes.WITH_KEYWORD)) {
      nextToken();
      if (atToken(PyTokenTypes.IDENTIFIER) && "gil".equals(builder.getTokenText())) {
        nextToken();
      }
      else {
        // The error is reported without consuming anything, so the following token is left for the
        // caller.
        builder.error("'gil' expected");
      }
    }
  }

  protected boolean parseNoGilDecl() {
    PsiBuilder builder = myContext.getBuilder();
    if (atToken(PyTokenTypes.IDENTIFIER) && "nogil".equals(builder.getTokenText())) {
      nextToken();
      return true;
    }
    return false;
  }

  /**
   * Precondition: the current token is "[". The size expression is optional, so "[]" still yields
   * an ARRAY_DECL node with no child expression.
   */
  private void parseArrayDecl() {
    assertCurrentToken(PyTokenTypes.LBRACKET);
    PsiBuilder.Marker arrayMarker = myContext.getBuilder().mark();
    nextToken();
    if (!atToken(PyTokenTypes.RBRACKET)) {
      getExpressionParser().parseExpression();
    }
    checkMatches(PyTokenTypes.RBRACKET, "']' expected");
    arrayMarker.done(CythonElementTypes.ARRAY_DECL);
  }
  /**
   * Parse except clause:
   * except specExpr
   * except ?exceptCheck
   * except *
   * except + x
   */
  private void parseExceptDecl() {
    if (atToken(PyTokenTypes.EXCEPT_KEYWORD)) {
      PsiBuilder.Marker exceptMarker = myContext.getBuilder().mark();
      nextToken();
      // "except *" takes nothing more after the star.
      if (atToken(PyTokenTypes.MULT)) {
        nextToken();
      }
      else if (atToken(PyTokenTypes.PLUS)) {
        nextToken();
        if (atToken(PyTokenTypes.IDENTIFIER)) {
          // XXX: parseSingleExpression?
          getParsingContext().getExpressionParser().parseExpression();
        }
      }
      else {
        // Covers forms like "except? -1" and "except -1". The "?" is optional and is followed by
        // exactly one single expression.
        if (atToken(CythonTokenTypes.QUESTION)) {
          nextToken();
        }
        getExpressionParser().parseSingleExpression(false);
      }
      exceptMarker.done(CythonElementTypes.EXCEPTION_DECL);
    }
  }

  /**
   * The optional calling convention comes first. "*" or "**" marks a pointer: a pointer around an
   * empty declarator still counts as VARIABLE, so the abstract "int *" is not EMPTY. "&" marks a
   * reference and passes the inner result through unchanged, so a lone "&" stays EMPTY.
   */
  private DeclaratorType parseDeclaratorId(boolean emptyDeclarator, boolean allowOperator, boolean parseAssignment) {
    parseCallingConvention();
    if (atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP)) {
      nextToken();
      DeclaratorType type = parseNameDecl(emptyDeclarator, allowOperator, parseAssignment);
      if (type != DeclaratorType.EMPTY) {
        return type;
      }
      return DeclaratorType.VARIABLE;
    }
    else if (atToken(PyTokenTypes.AND)) {
      nextToken();
      return parseNameDecl(emptyDeclarator, allowOperator, parseAssignment);
    }

    PsiBuilder builder = myContext.getBuilder();
    // m1 can become an assignment statement around the whole "name = value" form, and
    // identifierMarker can become its target. Both are dropped when there is no assignment.
    PsiBuilder.Marker m1 = builder.mark();
    PsiBuilder.Marker identifierMarker = builder.mark();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      // A caller that wants an abstract declarator still gets the name parsed, but it is flagged
      // as an error.
      if (emptyDeclarator) {
        builder.error("declarator should be empty");
      }
      // Handles C++ operator names. The token after "operator" is consumed only if it is in the
      // listed set. Either way the result is VARIABLE and no node is built here.
      if ("operator".equals(builder.getTokenText()) && allowOperator) {
        nextToken();
        String operator = builder.getTokenText();
        if (ImmutableSet.of("+", "-", "*", "/", "<", "=", ">",
                            "!", "%", "&", "|", "(", "[", "^", "~",
                            ",", "+=", "-=", "*=", "/=", "<=", "==", ">=",
                            "!=", "%=", "&=", "|=", "^=").contains(operator)) {
          nextToken();
          String operator2 = builder.getTokenText();
          // "operator()" and "operator[]" need their closing bracket as the next token.
          if ("(".equals(operator)) {
            checkMatches(")", "')' expected");
          }
          else if ("[".equals(operator)) {
            checkMatches("]", "']' expected");
          }
          else if (ImmutableSet.of("+", "-", "|", "&").contains(operator) && operator != null && operator.equals(operator2)) { // ++, --, ||, &&
            nextToken();
          }
          else if ("=".equals(operator2) && "~".equals(operator)) {
            nextToken();
          }
        }
        identifierMarker.drop();
        m1.drop();
        return DeclaratorType.VARIABLE;
      }
      // After the name, parseCanonicalName is called to parse a canonical name written as a string
      // literal.
      nextToken();
      parseCanonicalName();
      // With parseAssignment set, "x = 5" becomes an ASSIGNMENT_STATEMENT whose target is x and
      // whose value is one single expression.
      if (atToken(PyTokenTypes.EQ) && parseAssignment) {
        identifierMarker.done(PyElementTypes.TARGET_EXPRESSION);
        nextToken();
        getExpressionParser().parseSingleExpression(false);
        m1.done(PyElementTypes.ASSIGNMENT_STATEMENT);
      }
      else {
        identifierMarker.drop();
        m1.drop();
      }
      return DeclaratorType.VARIABLE;
    }
    else {
      identifierMarker.drop();
      m1.drop();
      // With no identifier, an error is raised only when operator names are allowed. Otherwise the
      // caller silently gets EMPTY.
      if (allowOperator) {
        builder.error("identifier expected");
      }
    }
    return DeclaratorType.EMPTY;
  }

  private void parseCallingConvention() {
    if (atToken(PyTokenTypes.IDENTIFIER) && CythonNames.CALLING_CONVENTIONS.contains(myBuilder.getTokenText())) {
      // A recognized calling-convention word is wrapped in its own CALLING_CONVENTION_DECL
      // element.
      buildTokenElement(CythonElementTypes.CALLING_CONVENTION_DECL, myBuilder);
    }
  }

  protected void parseCanonicalName() {
    // Canonical name is written as a string literal
    getExpressionParser().parseStringLiteralExpression();
  }

  /**
   * A leading "(" selects the parenthesized form. Everything else goes to the simple form.
   */
  protected void parseBaseTypeDecl(boolean expectIdentifier) {
    if (atToken(PyTokenTypes.LPAR)) {
      parseComplexBaseType(expectIdentifier);
    }
    else {
      parseSimpleBaseType(expectIdentifier);
    }
  }

  /**
   * Parenthesized base type followed by an abstract declarator.
   */
  private void parseComplexBaseType(boolean expectIdentifier) {
    // Inside the parentheses comes a base type and then an abstract declarator: parseNameDecl gets
    // emptyDeclarator true, so a name there is reported as an error. The closing ")" is required.
    PsiBuilder.Marker m1 = myContext.getBuilder().mark();
    nextToken();
    parseBaseTypeDecl(expectIdentifier);
    parseNameDecl(true, false, false);
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    m1.done(CythonElementTypes.COMPLEX_BASE_TYPE_DECL);
  }

  /**
   * Builtin type with optional modifiers, or a (qualified) type reference,
   * optionally followed by bracketed parameters or a slice.
   */
  private void parseSimpleBaseType(boolean expectIdentifier) {
    PsiBuilder currentBuilder = myContext.getBuilder();
    PsiBuilder.Marker m1 = currentBuilder.mark();
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      // A Cython base type name is one complete token. Otherwise any run of modifiers is consumed,
      // then an optional C type, then an optional "complex".
      if (isBuiltinTypeName()) {
        if (CythonNames.BASE_CYTHON_TYPES.contains(currentBuilder.getTokenText())) {
          nextToken();
        }
        else {
          while (atToken(PyTokenTypes.IDENTIFIER) && CythonNames.BASE_TYPE_MODIFIERS.contains(currentBuilder.getTokenText())) {
            nextToken();
          }
          if (atToken(PyTokenTypes.IDENTIFIER) && CythonNames.BASE_C_TYPES.contains(currentBuilder.getTokenText())) {
            nextToken();
          }
          if (atToken(PyTokenTypes.IDENTIFIER) && "complex".equals(currentBuilder.getTokenText())) {
            nextToken();
          }
        }
      }
      else if (isQualifiedName()) {
        parseQualifiedName();
      }
      else {
        // A plain identifier is taken as a type reference, with one exception. When
        // expectIdentifier is set and no declarator name follows, the code checks whether the
        // identifier was really the name of a parameter.
        PsiBuilder.Marker referenceMarker = currentBuilder.mark();
        nextToken();
        if (expectIdentifier && !atToken(PyTokenTypes.IDENTIFIER)) {
          // When "(" follows, the identifier is kept as a type only if "*", "**" or "&" comes
          // next, as in a function pointer declarator. Otherwise m1 is rolled back so that nothing
          // is consumed and no node is built.
          if (atToken(PyTokenTypes.LPAR)) {
            PsiBuilder.Marker m2 = currentBuilder.mark();
            nextToken();
            if (!atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP, PyTokenTypes.AND)) {
              referenceMarker.drop();
              m2.drop();
              m1.rollbackTo();
              return;
            }
            referenceMarker.drop();
            // m2 is rolled back to put the position back on "(" for parseNameDecl. Because
            // referenceMarker is dropped, no REFERENCE_EXPRESSION node is built in this case.
            m2.rollbackTo();
          }
          else if (!atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP, PyTokenTypes.LBRACKET, PyTokenTypes.AND)) {
            referenceMarker.drop();
            m1.rollbackTo();
            return;
          }
          else {
            referenceMarker.done(PyElementTypes.REFERENCE_EXPRESSION);
          }
        }
        else {
          referenceMarker.done(PyElementTypes.REFERENCE_EXPRESSION);
        }
      }
      // A bracket after the type is read either as a memoryview-style slice, such as "int[:]", or
      // as template parameters, such as "vector[int]".
      if (atToken(PyTokenTypes.LBRACKET)) {
        if (isSliceSubscript()) {
          parseSliceSubscript();
        }
        else {
          parseBracketedParameters();
        }
      }
      // An identifier after a trailing "." is required and is consumed as part of the same base
      // type node.
      if (atToken(PyTokenTypes.DOT)) {
        nextToken();
        expectIdentifier();
      }
      m1.done(CythonElementTypes.SIMPLE_BASE_TYPE_DECL);
    }
    else {
      // The non-identifier token is consumed after the error so the parser always moves forward,
      // and no node is built.
      currentBuilder.error("identifier expected");
      nextToken();
      m1.drop();
    }
  }

  private void parseSliceSubscript() {
    // inMarker starts at "[". Both markers are given to the expression parser's parseSliceEnd,
    // which finishes the slice.
    PsiBuilder.Marker inMarker = myBuilder.mark();
    nextToken();
    PsiBuilder.Marker rightMarker = myBuilder.mark();
    getParsingContext().getExpressionParser().parseSliceEnd(inMarker, rightMarker);
  }

  /**
   * Lookahead only. It returns true when "[" is followed by an optional integer and then ":", so
   * "[:]" and "[2:]" are slices and "[int]" is not. The position is always restored.
   */
  private boolean isSliceSubscript() {
    boolean result = false;
    PsiBuilder.Marker m = myContext.getBuilder().mark();
    nextToken();
    if (atToken(PyTokenTypes.INTEGER_LITERAL)) {
      nextToken();
    }
    if (atToken(PyTokenTypes.COLON)) {
      result = true;
    }
    m.rollbackTo();
    return result;
  }

  /**
   * The bracket contents become a PARAMETER_LIST node. The closing "]" is required.
   */
  private void parseBracketedParameters() {
    PsiBuilder.Marker paramsMarker = myBuilder.mark();
     nextToken();
    parseNamedParameters();
    checkMatches(PyTokenTypes.RBRACKET, "']' expected");
    paramsMarker.done(PyElementTypes.PARAMETER_LIST);
  }

  /**
   * Each parameter may start with "name =". That prefix is kept only when "=" really follows, and
   * otherwise it is rolled back. The value is then parsed as an expression or as a type with an
   * abstract declarator, depending on atExpression. "[]" produces no parameters.
   */
  private void parseNamedParameters() {
    while (!atToken(PyTokenTypes.RBRACKET)) {
      PsiBuilder.Marker paramMark = myBuilder.mark();
      PsiBuilder.Marker refOrAssignMarker = myBuilder.mark();
      if (atToken(PyTokenTypes.IDENTIFIER)) {
        nextToken();
        if (atToken(PyTokenTypes.EQ)) {
          nextToken();
          refOrAssignMarker.drop();
        }
        else {
          refOrAssignMarker.rollbackTo();
        }
      }
      else {
        refOrAssignMarker.rollbackTo();
      }

      if (atExpression()) {
        getExpressionParser().parseSingleExpression(false);
      }
      else {
        PsiBuilder.Marker typeMarker = myBuilder.mark();
        parseBaseTypeDecl(true);
        parseNameDecl(true, false, false);
        typeMarker.done(CythonElementTypes.COMPLEX_BASE_TYPE_DECL);
      }
      paramMark.done(CythonElementTypes.NAMED_PARAMETER);
      // A comma continues the loop, "]" ends it, and any other token raises an error and stops the
      // loop.
      if (atToken(PyTokenTypes.COMMA)) {
        nextToken();
      }
      else if (atToken(PyTokenTypes.RBRACKET)) {
        break;
      }
      else {
        myBuilder.error("',' or ']' expected");
        break;
      }
    }
  }

  /**
   * Builds left-nested references. For "a.b.c" the nesting is ((a).b).c: each done closes the
   * current level, and precede opens the next one at the same start. The last, unused marker is
   * dropped.
   */
  private void parseQualifiedName() {
    PsiBuilder curBuilder = myContext.getBuilder();
    PsiBuilder.Marker referenceMarker = curBuilder.mark();
    assertCurrentToken(PyTokenTypes.IDENTIFIER);
    buildTokenElement(PyElementTypes.REFERENCE_EXPRESSION, curBuilder);
    while (atToken(PyTokenTypes.DOT)) {
      nextToken();
      expectIdentifier();
      referenceMarker.done(PyElementTypes.REFERENCE_EXPRESSION);
      referenceMarker = referenceMarker.precede();
    }
    referenceMarker.drop();
  }


  /**
   * Decides whether a bracketed parameter is an expression. Builtin type names always count as
   * types, and a token that is not an identifier always counts as an expression. A dotted name
   * counts as a type when it is followed by an identifier, by "*" or "**" before ")" or "]", by
   * "(*", or by "[]". The local expr flag marks these type shapes, the method returns its
   * negation, and the lookahead is rolled back.
   */
  protected boolean atExpression() {
    if (isBuiltinTypeName()) {
      return false;
    }
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      boolean expr = false;
      PsiBuilder.Marker m1 = myBuilder.mark();
      nextToken();
      while (atToken(PyTokenTypes.DOT)) {
        nextToken();
        expectIdentifier();
      }
      if (atToken(PyTokenTypes.IDENTIFIER)) {
        expr = true;
      }
      else if (atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP)) {
        nextToken();
        expr = atAnyOfTokens(PyTokenTypes.RPAR, PyTokenTypes.RBRACKET);
      }
      else if (atToken(PyTokenTypes.LPAR)) {
        nextToken();
        expr = atToken(PyTokenTypes.MULT);
      }
      else if (atToken(PyTokenTypes.LBRACKET)) {
        nextToken();
        expr = atToken(PyTokenTypes.RBRACKET);
      }
      m1.rollbackTo();
      return !expr;
    }
    return true;
  }

  /**
   * Lookahead that is true only for an identifier directly followed by "."; the position is
   * restored.
   */
  private boolean isQualifiedName() {
    PsiBuilder.Marker m1 = myContext.getBuilder().mark();
    boolean result = false;
    if (atToken(PyTokenTypes.IDENTIFIER)) {
      nextToken();
      result = atToken(PyTokenTypes.DOT);
    }
    m1.rollbackTo();
    return result;
  }

  private boolean isBuiltinTypeName() {
    // Only the token text is compared with the three name sets, not the token type.
    String name = myContext.getBuilder().getTokenText();
    return CythonNames.BASE_C_TYPES.contains(name) ||
           CythonNames.BASE_CYTHON_TYPES.contains(name) ||
           CythonNames.BASE_TYPE_MODIFIERS.contains(name);
  }

  private boolean expectIdentifier() {
    return checkMatches(PyTokenTypes.IDENTIFIER, "identifier expected");
  }

  /**
   * Matches on token text instead of token type. On a match the token is consumed; otherwise an
   * error is reported and the position does not move.
   */
  protected boolean checkMatches(@NotNull String tokenText, @NotNull String message) {
    if (tokenText.equals(myBuilder.getTokenText())) {
      myBuilder.advanceLexer();
      return true;
    }
    myBuilder.error(message);
    return false;
  }
}
