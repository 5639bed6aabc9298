/*
 * Extends the CSS parser with LESS syntax: variable declarations at top level and in blocks, mixin
 * calls, nested and parameterized rulesets, and arithmetic expressions with index lookups. Term
 * parsing runs parseAdd, then parseMult, then parseTermInner, each joined through parseBinaryOp,
 * which gives '*' and '/' higher precedence than '+' and '-'. Several methods peek ahead by saving
 * the lexer position and restoring it before any tree node is built. The rulesetSeen field carries
 * one fact from parseSingleDeclarationInBlock to isSemicolonRequired: whether the current
 * declaration was a nested ruleset.
 */
package org.jetbrains.plugins.less.parser;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiManager;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParser;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.parsing.DefaultWhiteSpaceTokenProcessorImpl;
import com.intellij.psi.impl.source.parsing.TokenProcessor;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Function;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.LESSElementTypes;
import org.jetbrains.plugins.less.lexer.LESSTokenTypes;

public class LESSParser extends CssParser {
  /**
   * Adds the LESS comment token to the base CSS whitespace-and-comment set; both the parser and
   * its token processor use this combined set.
   */
  public static final TokenSet LESS_WHITESPACE_OR_COMMENTS = TokenSet.orSet(WHITE_SPACE_OR_COMMENT_BIT_SET, TokenSet.create(LESSTokenTypes.COMMENT));

  /**
   * Operator sets for the two precedence levels: ADD_OPS is used by parseAdd and MULT_OPS by
   * parseMult.
   */
  public static final TokenSet ADD_OPS = TokenSet.create(CssElementTypes.CSS_MINUS, CssElementTypes.CSS_PLUS);
  public static final TokenSet MULT_OPS = TokenSet.create(CssElementTypes.CSS_ASTERISK, CssElementTypes.CSS_SLASH);

  public LESSParser(ParsingContext context, PsiManager manager, Lexer lexer, CharSequence buf, int start, int end) {
    super(context, manager, lexer, buf, start, end);
  }

  protected TokenSet getWhitespacesAndComments() {
    return LESS_WHITESPACE_OR_COMMENTS;
  }

  protected TokenProcessor getWhiteSpaceAndCommentsProcessor() {
    return WhiteSpaceAndCommentsProcessor.INSTANCE;
  }

  /**
   * Stateless singleton that accepts a token only if it is non-null, in the combined LESS set and
   * not a bad character.
   */
  public static final class WhiteSpaceAndCommentsProcessor extends DefaultWhiteSpaceTokenProcessorImpl {
    public static final TokenProcessor INSTANCE = new WhiteSpaceAndCommentsProcessor();

    private WhiteSpaceAndCommentsProcessor() {
    }

    protected boolean isInSet(IElementType elementType) {
      return LESS_WHITESPACE_OR_COMMENTS.contains(elementType);
    }


    public boolean isTokenValid(IElementType elementType) {
      return elementType != null && LESS_WHITESPACE_OR_COMMENTS.contains(elementType) && elementType != TokenType.BAD_CHARACTER;
    }
  }

  /**
   * Each pass tries a variable declaration, then a stylesheet item, a media block and a font-face
   * block, and the first one that succeeds ends the pass; the loop stops only once the lexer is
   * done.
   */
  protected void parseRulesetList(final CompositeElement parent) {
    CompositeElement main = createCompositeElement(CssElementTypes.CSS_RULESET_LIST, parent);
    for (; ; ) {
      if (parseVariableDeclaration(main) || parseStylesheetItem(main) ||
          parseMedia(main) || parseFontFace(main)) {
        skipSgmlCommentDelimiters(main);
        continue;
      }

      if (!isDone()) {
        // Tokens that no construct accepts, other than CDC, are kept as raw children of the list
        // so the loop moves past them.
        if (getTokenType() != CSS_CDC) addToken(main);

        skipSgmlCommentDelimiters(main);
      }
      else {
        break;
      }
    }

    // a trailing CDC belongs to the enclosing element, not to the ruleset list
    final TreeElement last = main.getLastChildNode();
    if (last != null && last.getElementType() == CSS_CDC) {
      last.rawRemove();
      parent.rawAddChildren(last);
    }
  }

  /**
   * Besides the CSS form, this accepts a parenthesized parameter list after the selectors; only
   * one variable declaration is parsed inside the parentheses before ')' is required.
   */
  protected boolean parseRuleset(final CompositeElement parent) {
    if (!isRulesetStart()) return false;
    CompositeElement main = createCompositeElement(CssElementTypes.CSS_RULESET, parent);
    parseSelectorList(main);
    if (getTokenType() == CSS_LPAREN) {
      addTokenAndSkipWhitespace(main);
      parseVariableDeclaration(main);
      addTokenOrError(main, CSS_RPAREN, ")", true);
    }

    parseDeclarationBlock(main);
    return true;
  }

  protected boolean parseClass(final CompositeElement parent) {
    if (getTokenType() != CSS_PERIOD) return false;
    final CompositeElement main = createCompositeElement(CssElementTypes.CSS_CLASS, parent);
    addToken(main);
    // A class name may arrive as a function token instead of a plain identifier, and that token is
    // accepted as the name.
    if (getTokenType() == CSS_FUNCTION_TOKEN) {
      addToken(main);
    }
    else {
      addIdentOrError(main, false);
    }

    return true;
  }

  private boolean parseVariableDeclaration(CompositeElement parent) {
    if (getTokenType() != LESSTokenTypes.VARIABLE) return false;
    final CompositeElement variable = createCompositeElement(LESSElementTypes.LESS_VARIABLE_DECLARATION, parent);
    addTokenAndSkipWhitespace(variable);
    addTokenOrError(variable, CssElementTypes.CSS_COLON, "':'", true);
    parseTermList(variable, false);

    if( getTokenType() == IMPORTANT) {
      addTokenAndSkipWhitespace(variable);
    }
    return true;
  }

  /**
   * Every call to _parseTerm goes through the add and multiply levels, so plain CSS terms also
   * become operands of expressions.
   */
  protected CompositeElement _parseTerm(final CompositeElement parent, final boolean advance, final boolean mayEndWithIdent) {
    return parseAdd(parent, advance, mayEndWithIdent);
  }

  @Nullable
  private CompositeElement parseAdd(final CompositeElement parent, final boolean advance, final boolean mayEndWithIdent) {
    // The Trinity carries parent, advance and mayEndWithIdent into the operand callback, which
    // parses a full product, so '1 + 2 * 3' groups as 1 + (2 * 3).
    return parseBinaryOp(parent, new Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement>() {
      public CompositeElement fun(Trinity<CompositeElement, Boolean, Boolean> args) {
        return parseMult(args.first, args.second, args.third);
      }
    }, ADD_OPS, advance, mayEndWithIdent);
  }

  @Nullable
  protected CompositeElement parseMult(final CompositeElement parent, final boolean advance, final boolean mayEndWithIdent) {
    return parseBinaryOp(parent, new Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement>() {
      public CompositeElement fun(Trinity<CompositeElement, Boolean, Boolean> args) {
        return parseTermInner(args.first, args.second, args.third);
      }
    }, MULT_OPS, advance, mayEndWithIdent);
  }


  @Nullable
  private CompositeElement parseTermInner(CompositeElement parent, final boolean advance, boolean mayEndWithIdentifer) {
    // A parenthesized group restarts at the add level, so in '(1 + 2) * 3' the sum sits in its own
    // LESS_OPERATION node together with both parentheses.
    if (getTokenType() == CSS_LPAREN) {

      CompositeElement term = createCompositeElement(LESSElementTypes.LESS_OPERATION, parent);
      
      addTokenAndSkipWhitespace(term);
      parseAdd(term, advance, mayEndWithIdentifer);
      addTokenOrError(term, CSS_RPAREN, ")", true);
      return term;
    }

    // look ahead for "#[" or ".name[" to detect an index expression
    boolean isIndex = false;
    // The lookahead advances the raw lexer and is rewound below, so nothing is consumed before the
    // node type is chosen.
    final LexerPosition pos = myLexer.getCurrentPosition();
    if (getTokenType() == CSS_HASH) {
      advanceAndSkipWhitespace();
      isIndex = getTokenType() == CSS_LBRACKET;
    }
    else if (getTokenType() == CSS_PERIOD) {
      myLexer.advance();
      if (getTokenType() == CSS_IDENT) {
        advanceAndSkipWhitespace();
      }
      isIndex = getTokenType() == CSS_LBRACKET;
    }
    myLexer.restore(pos);

    // For '#[' the hash and '[' are added; for '.name[' the period, the name and '[' are added.
    // The index is then parsed as a full expression and ']' is required.
    if (isIndex) {
      final CompositeElement term = createCompositeElement(LESSElementTypes.LESS_INDEX, parent);
      if (getTokenType() == CSS_HASH) {
        addTokenAndSkipWhitespace(term);
      } else {
        addToken(term);
        addTokenAndSkipWhitespace(term);
      }
      addTokenAndSkipWhitespace(term);

      _parseTerm(term, true, false);

      addTokenOrError(term, CSS_RBRACKET, "]", true);

      return term;
    }
    else if (getTokenType() == LESSTokenTypes.VARIABLE) {
      // A variable reference is wrapped in a CSS_TERM, so callers get the same node type as for
      // ordinary terms.
      final CompositeElement term = createCompositeElement(CssElementTypes.CSS_TERM, parent);
      final CompositeElement variable = createCompositeElement(LESSElementTypes.LESS_VARIABLE, term);
      addTokenAndSkipWhitespace(variable);
      return term;
    }
    else if (getTokenType() == CSS_PERIOD) {
      final CompositeElement term = createCompositeElement(CssElementTypes.CSS_TERM, parent);
      addTokenAndSkipWhitespace(term);
      return term;
    }


    // Calling super rather than _parseTerm keeps this level from entering parseAdd again.
    return super._parseTerm(parent, advance, mayEndWithIdentifer);
  }

  /**
   * Set once per declaration by parseSingleDeclarationInBlock and read by isSemicolonRequired.
   */
  private boolean rulesetSeen = false;


  /**
   * Tries a nested ruleset, then a variable declaration, then a mixin call, then an ordinary CSS
   * declaration. The flag is cleared first so that a ruleset seen in the previous declaration does
   * not excuse this one's semicolon.
   */
  protected boolean parseSingleDeclarationInBlock(final CompositeElement parent, final CompositeElement block) {
    rulesetSeen = false;

    if (tryToParseRuleset(block)) {
      rulesetSeen = true; // proceed to next declaration without terminating semicolon
      return true;
    }

    if (parseVariableDeclaration(block)) return true;

    if (parseMixin(block)) return true;

    return super.parseSingleDeclarationInBlock(parent, block);
  }

  private boolean parseMixin(CompositeElement parent) {
    // Builds a mixin only when the token after the period is an identifier or a function token.
    // Otherwise nothing is consumed and the period is left for the CSS declaration parser.
    if (getTokenType() != CSS_PERIOD) return false;

    final LexerPosition pos = myLexer.getCurrentPosition();
    myLexer.advance();
    final boolean ident = getTokenType() == CSS_IDENT || getTokenType() == CSS_FUNCTION_TOKEN;
    myLexer.restore(pos);

    if (!ident) return false;

    final CompositeElement mixin = createCompositeElement(LESSElementTypes.LESS_MIXIN, parent);
    // The first call adds the period and the second adds the name.
    addToken(mixin);
    addToken(mixin);
    
    // Only one term expression is parsed as the argument before ')' is required.
    if (getTokenType() == CSS_LPAREN) {
      addTokenAndSkipWhitespace(mixin);
      _parseTerm(mixin, true, false);
      addTokenOrError(mixin, CSS_RPAREN, ")", true);
    }
    return true;
  }


  /**
   * Scans over selector-like tokens and commits to a ruleset only if the scan stops at '{' or '('.
   * For example, 'a:hover {' reaches '{' and is parsed, while 'color: red;' stops at ';' and
   * returns false. The lexer is rewound in both cases, so parseRuleset starts at the selector.
   */
  private boolean tryToParseRuleset(final CompositeElement parent) {
    if (!isRulesetStart()) return false;

    final LexerPosition pos = myLexer.getCurrentPosition();
    advanceAndSkipWhitespace();
    while (!isDone() && (getTokenType() == CSS_HASH || getTokenType() == CSS_IDENT || getTokenType() == CSS_PERIOD ||
        getTokenType() == CSS_COLON || getTokenType() == CSS_COMMA || getTokenType() == CssElementTypes.CSS_BAD_CHARACTER)) {
      advanceAndSkipWhitespace();
    }

    if (getTokenType() == CSS_LBRACE || getTokenType() == CSS_LPAREN) {
      myLexer.restore(pos);
      return parseRuleset(parent);
    }

    myLexer.restore(pos);
    return false;
  }

  /**
   * A nested ruleset ends its declaration without a semicolon.
   */
  protected boolean isSemicolonRequired() {
    return !rulesetSeen;
  }

  /**
   * Skips only CSS_WHITE_SPACE tokens, not comments; every caller rewinds the lexer afterwards.
   */
  private void advanceAndSkipWhitespace() {
    myLexer.advance();
    while (!isDone() && myLexer.getTokenType() == CSS_WHITE_SPACE) {
      myLexer.advance();
    }
  }

  // parses a left-associative chain of operands joined by the given operators
  @Nullable
  private CompositeElement parseBinaryOp(CompositeElement parent,
                                         Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement> parseOperandFunc,
                                         final TokenSet operands,
                                         boolean advance, boolean mayEndWithIdentifer) {
    CompositeElement operand = parseOperandFunc.fun(Trinity.create(parent, advance, mayEndWithIdentifer));
    if (operand == null) return null;

    CompositeElement operation = null;
    // Each operator wraps the tree built so far as the left child of a new LESS_OPERATION, so '8 -
    // 2 - 1' becomes ((8 - 2) - 1).
    while (operands.contains(getTokenType())) {
      operation = createCompositeElement(LESSElementTypes.LESS_OPERATION, parent);
      // The left operand is already attached to parent, so it is detached before it moves under
      // the new node.
      operand.rawRemove();
      operation.rawAddChildren(operand);
      addTokenAndSkipWhitespace(operation);

      CompositeElement operand2 = parseOperandFunc.fun(Trinity.create(operation, advance, mayEndWithIdentifer));
      // A missing right operand becomes an error node, but the operation is kept and the loop goes
      // on to the next operator.
      if (operand2 == null) {
        createErrorElement(operation, CssBundle.message("expected", "operand"));
      }

      operand = operation;
    }
    // operation stays null when no operator followed, and then the lone operand is returned
    // without a wrapper.
    return operation != null ? operation : operand;
  }
}
