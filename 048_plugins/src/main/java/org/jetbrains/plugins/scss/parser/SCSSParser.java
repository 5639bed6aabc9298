/*
 * Parses SCSS into a PSI tree by extending the CSS parser. Top-level and in-block hooks try each
 * SCSS construct (variables, mixins, includes, control directives, extend, warn, debug) before
 * falling back to CSS rules, and each construct becomes its own composite node. Expressions use
 * precedence levels: conditions compare additive expressions, those combine multiplicative ones,
 * and those combine terms, all through the shared left-associative parseBinaryOp. Nested rulesets
 * are found by raw lexer lookahead that is rewound before the real parse. The blockDeclarationSeen
 * field records whether the last in-block item was a ruleset, so its semicolon can be waived.
 */
package org.jetbrains.plugins.scss.parser;

import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerPosition;
import com.intellij.lexer.LexerUtil;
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
import org.jetbrains.plugins.scss.SCSSElementTypes;
import org.jetbrains.plugins.scss.lexer.SCSSTokenTypes;

public class SCSSParser extends CssParser {
  /**
   * The base whitespace/comment set plus the SCSS COMMENT token, so SCSS comments are skipped
   * wherever the CSS parser skips whitespace.
   */
  public static final TokenSet SCSS_WHITESPACE_OR_COMMENTS = TokenSet.orSet(
    WHITE_SPACE_OR_COMMENT_BIT_SET, 
    TokenSet.create(
      SCSSTokenTypes.COMMENT
    )
  );

  /**
   * Operator tokens for the comparison level used by parseCondition. Besides the SCSS tokens, it
   * reuses the CSS equals and greater-than tokens.
   */
  public static final TokenSet COMPARING_OPS = TokenSet.create(
    CssElementTypes.CSS_EQ,
    CssElementTypes.CSS_GT,
    SCSSTokenTypes.EQQ,
    SCSSTokenTypes.GE,
    SCSSTokenTypes.LT,
    SCSSTokenTypes.LE
  );

  /**
   * Additive operators, the middle precedence level, handled by parseAdd.
   */
  public static final TokenSet ADD_OPS = TokenSet.create(
    CssElementTypes.CSS_MINUS,
    CssElementTypes.CSS_PLUS
  );

  /**
   * Multiplicative operators, the tightest binary level, handled by parseMult. So 1 + 2 * 3 groups
   * as 1 + (2 * 3), because parseAdd asks parseMult for each operand.
   */
  public static final TokenSet MULT_OPS = TokenSet.create(
    CssElementTypes.CSS_ASTERISK,
    CssElementTypes.CSS_SLASH
  );

  public SCSSParser(ParsingContext context, PsiManager manager, Lexer lexer, CharSequence seq, int start, int end) {
    super(context, manager, lexer, seq, start, end);
  }

  /**
   * Hooks the SCSS set into the base parser's skipping of whitespace and comments.
   */
  protected TokenSet getWhitespacesAndComments() {
    return SCSS_WHITESPACE_OR_COMMENTS;
  }

  protected TokenProcessor getWhiteSpaceAndCommentsProcessor() {
    return WhiteSpaceAndCommentsProcessor.INSTANCE;
  }

  /**
   * Stateless singleton token processor that classifies whitespace and comments with the
   * SCSS-aware set instead of the CSS one.
   */
  public static final class WhiteSpaceAndCommentsProcessor extends DefaultWhiteSpaceTokenProcessorImpl {
    public static final TokenProcessor INSTANCE = new WhiteSpaceAndCommentsProcessor();

    private WhiteSpaceAndCommentsProcessor() {
    }

    protected boolean isInSet(final IElementType type) {
      return SCSS_WHITESPACE_OR_COMMENTS.contains(type);
    }

    /**
     * A token is valid only when it is non-null and in the SCSS whitespace/comment set, and never
     * when it is TokenType.BAD_CHARACTER.
     */
    public boolean isTokenValid(final IElementType tokenType) {
      return tokenType != null && SCSS_WHITESPACE_OR_COMMENTS.contains(tokenType) && tokenType != TokenType.BAD_CHARACTER;
    }
  }

  /**
   * On each pass the top-level loop tries the SCSS constructs first, then plain stylesheet items,
   * media and font-face, in this order. A token that nothing accepts is added raw to the list so
   * the loop moves forward.
   */
  protected void parseRulesetList(final CompositeElement parent) {
    final CompositeElement rulesetList = createCompositeElement(CssElementTypes.CSS_RULESET_LIST, parent);
    while (true) {
      if (parseVariableDeclaration(rulesetList)) {
      }
      else if (parseMixinDeclaration(rulesetList)) {
      }
      else if (parseIf(rulesetList)) {
      }
      else if (parseWhile(rulesetList)) {
      }
      else if (parseFor(rulesetList)) {
      }
      else if (parseExtend(rulesetList)) {
      }
      else if (parseWarn(rulesetList)) {
      }
      else if (parseDebug(rulesetList)) {
      }
      else if (parseStylesheetItem(rulesetList)) {
      }
      else if (parseMedia(rulesetList)) {
      }
      else if (parseFontFace(rulesetList)) {
      }
      else {
        // At end of input, a trailing CSS_CDC is moved out of the ruleset list and onto the parent
        // before returning.
        if (isDone()) {
          final TreeElement element = rulesetList.getLastChildNode();
          if (element != null && element.getElementType() == CssElementTypes.CSS_CDC) {
            element.rawRemove();
            parent.rawAddChildren(element);
          }
          return;
        }
        // CSS_CDC is not added here; it is left for skipSgmlCommentDelimiters below.
        if (getTokenType() != CssElementTypes.CSS_CDC) {
          addToken(rulesetList);
        }
      }
      skipSgmlCommentDelimiters(rulesetList);
    }
  }

  /**
   * Builds one SCSS_IF_STATEMENT for a whole chain such as IF cond {..} ELSE IF cond {..} ELSE
   * {..}. The node holds the first branch, then each ELSE token followed by either another if
   * branch or a plain block. Returns false, consuming nothing, when the current token is not IF.
   */
  private boolean parseIf(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.IF) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_IF_STATEMENT, parent);
      parseSingleIfTokens(compositeElement);
      while(getTokenType() == SCSSTokenTypes.ELSE) {
        addTokenAndSkipWhitespace(compositeElement);
        if(getTokenType() == SCSSTokenTypes.IF) {
          parseSingleIfTokens(compositeElement);
        } else if(getTokenType() == CssElementTypes.CSS_LBRACE) {
          parseDeclarationBlock(compositeElement);
        } else {
          // After this error the loop still goes on if another ELSE follows.
          createErrorElement(compositeElement, CssBundle.message("expected", "block declaration or if"));
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Consumes the IF token, then a condition and a brace block. Each missing part leaves an error
   * element, but parsing continues with the next part.
   */
  private void parseSingleIfTokens(CompositeElement parent) {
    addTokenAndSkipWhitespace(parent);
    if(!parseCondition(parent)) {
      createErrorElement(parent, CssBundle.message("expected", "condition"));
    }
    if(getTokenType()==CssElementTypes.CSS_LBRACE) {
      parseDeclarationBlock(parent);
    } else {
      createErrorElement(parent, CssBundle.message("expected", "body"));
    }
  }

  /**
   * Same shape as one if branch: the WHILE token, a condition and a brace block, with an error
   * element for each missing part.
   */
  private boolean parseWhile(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.WHILE) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_WHILE_STATEMENT, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(!parseCondition(compositeElement)) {
        createErrorElement(compositeElement, CssBundle.message("expected", "condition"));
      }
      if(getTokenType()==CssElementTypes.CSS_LBRACE) {
        parseDeclarationBlock(compositeElement);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "body"));
      }
      return true;
    }
    return false;
  }

  /**
   * Expects FOR, a loop variable, the word from, a start expression, through or to, an end
   * expression and a block, e.g. FOR $i from 1 through 3 {..}. The words are matched by token text
   * rather than by type. Each missing piece records an error and parsing goes on.
   */
  private boolean parseFor(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.FOR) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_FOR_STATEMENT, parent);
      addTokenAndSkipWhitespace(compositeElement);
      // Without a colon, the variable declaration holds just the VARIABLE token, which is what a
      // loop variable needs.
      parseVariableDeclaration(compositeElement);
      skipWhitespace(compositeElement);
      if("from".equals(LexerUtil.getTokenText(myLexer))) {
        addTokenAndSkipWhitespace(compositeElement);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "from"));
      }
      // _parseTerm resolves to parseAdd here, so a bound may be an additive expression such as $n
      // + 1.
      if(_parseTerm(compositeElement, false, false) == null) {
        createErrorElement(compositeElement, CssBundle.message("expected", "expression"));
      }
      final CharSequence text = LexerUtil.getTokenText(myLexer);
      if("through".equals(text) || "to".equals(text)) {
        addTokenAndSkipWhitespace(compositeElement);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "through or to"));
      }
      if(_parseTerm(compositeElement, false, false) == null) {
        createErrorElement(compositeElement, CssBundle.message("expected", "expression"));
      }
      if(getTokenType()==CssElementTypes.CSS_LBRACE) {
        parseDeclarationBlock(compositeElement);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "body"));
      }
      return true;
    }
    return false;
  }

  /**
   * Accepts a selector only when it starts with a period or an identifier, e.g. .error or a;
   * anything else gets an error element.
   */
  private boolean parseExtend(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.EXTEND) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_EXTEND_STATEMENT, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(getTokenType()==CssElementTypes.CSS_PERIOD || getTokenType()==CssElementTypes.CSS_IDENT) {
        parseSelector(compositeElement);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "extend object"));
      }
      return true;
    }
    return false;
  }

  /**
   * The subject goes through parseCondition, so a comparison or an arithmetic expression is
   * accepted.
   */
  private boolean parseWarn(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.WARN) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_WARN_STATEMENT, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(!parseCondition(compositeElement)) {
        createErrorElement(compositeElement, CssBundle.message("expected", "subject"));
      }
      return true;
    }
    return false;
  }


  /**
   * Same as parseWarn, but for DEBUG and its own statement type.
   */
  private boolean parseDebug(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.DEBUG) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_DEBUG_STATEMENT, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(!parseCondition(compositeElement)) {
        createErrorElement(compositeElement, CssBundle.message("expected", "subject"));
      }
      return true;
    }
    return false;
  }

  /**
   * Parses VARIABLE and then, if a colon follows, a value term list, as in $x: 1px + 2px. Without
   * a colon only the variable is taken, which is how loop variables and bare mixin parameters are
   * parsed.
   */
  private boolean parseVariableDeclaration(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.VARIABLE) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_VARIABLE_DECLARATION, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(getTokenType()==CssElementTypes.CSS_COLON) {
        addTokenAndSkipWhitespace(compositeElement);
        parseTermList(compositeElement, false);
      }
      return true;
    }
    return false;
  }

  /**
   * Accepts MIXIN name or MIXIN name(params), followed by a required declaration block. The first
   * parameter is optional, but each comma must be followed by a VARIABLE. Any parameter may carry
   * a default through the colon form, e.g. ($a, $b: 2).
   */
  private boolean parseMixinDeclaration(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.MIXIN) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_MIXIN_DECLARATION, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(getTokenType() == CssElementTypes.CSS_IDENT) {
        addTokenAndSkipWhitespace(compositeElement);
      } else if(getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN) {
        addTokenAndSkipWhitespace(compositeElement);
        addTokenOrError(compositeElement, CssElementTypes.CSS_LPAREN, "(", true);
        parseVariableDeclaration(compositeElement);
        while (getTokenType() == CssElementTypes.CSS_COMMA) {
          addToken(compositeElement);
          if(!parseVariableDeclaration(compositeElement)) {
            createErrorElement(compositeElement, CssBundle.message("expected", "parameter"));
          }
        }
        addTokenOrError(compositeElement, CssElementTypes.CSS_RPAREN, ")", true);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "identifier"));
      }
      if(!parseDeclarationBlock(compositeElement)) {
        createErrorElement(compositeElement, CssBundle.message("expected", "Declarations block"));
      }
      return true;
    }
    return false;
  }

  /**
   * Set for each in-block item and true only when that item was a nested ruleset; read by
   * isSemicolonRequired.
   */
  private boolean blockDeclarationSeen;
  /**
   * Tries a nested ruleset first, then each SCSS construct, and only then the base CSS
   * declaration. This lets selector-like text followed by a brace become a ruleset before the
   * declaration parser sees it. The reset at the start keeps a previous ruleset from waiving this
   * item's semicolon.
   */
  protected boolean parseSingleDeclarationInBlock(final CompositeElement parent, CompositeElement declaration) {
    blockDeclarationSeen = false;
    if(tryToParseRuleset(declaration)) {
      blockDeclarationSeen = true;
      return true;
    }
    if(parseMixinDeclaration(declaration)) return true;
    if(parseIf(declaration)) return true;
    if(parseWhile(declaration)) return true;
    if(parseFor(declaration)) return true;
    if(parseExtend(declaration)) return true;
    if(parseWarn(declaration)) return true;
    if(parseDebug(declaration)) return true;
    if(parseVariableDeclaration(declaration)) return true;
    if(parseInclude(declaration)) return true;
    return super.parseSingleDeclarationInBlock(parent, declaration);
  }

  /**
   * Accepts INCLUDE name or INCLUDE name(args). The argument list is skipped when the next token
   * is already the closing parenthesis, so name() is valid. Unlike parseMixinDeclaration, no block
   * follows.
   */
  private boolean parseInclude(final CompositeElement parent) {
    if(getTokenType() == SCSSTokenTypes.INCLUDE) {
      final CompositeElement compositeElement = createCompositeElement(SCSSElementTypes.SCSS_INCLUDE, parent);
      addTokenAndSkipWhitespace(compositeElement);
      if(getTokenType() == CssElementTypes.CSS_IDENT) {
        addTokenAndSkipWhitespace(compositeElement);
      } else if(getTokenType() == CssElementTypes.CSS_FUNCTION_TOKEN) {
        addTokenAndSkipWhitespace(compositeElement);
        addTokenOrError(compositeElement, CssElementTypes.CSS_LPAREN, "(", true);
        if(getTokenType() != CssElementTypes.CSS_RPAREN) {
          parseTermList(compositeElement, false);
        }
        addTokenOrError(compositeElement, CssElementTypes.CSS_RPAREN, ")", true);
      } else {
        createErrorElement(compositeElement, CssBundle.message("expected", "identifier"));
      }
      return true;
    }
    return false;
  }
  
  /**
   * Also lets a nested ruleset start with the child combinator, e.g. > li {..}.
   */
  protected boolean isRulesetStart() {
    return super.isRulesetStart() || getTokenType() == CssElementTypes.CSS_GT;
  }

  /**
   * Looks ahead with raw lexer steps that build no tree. It steps over selector-like tokens (hash,
   * identifier, period, colon, comma, >, bad character) and whitespace, and succeeds only if a {
   * or [ follows. The lexer is restored to the saved position either way, so the real parse starts
   * at the first token and a failed lookahead consumes nothing.
   */
  private boolean tryToParseRuleset(final CompositeElement parent) {
    if(!isRulesetStart()) {
      return false;
    }
    LexerPosition pos = myLexer.getCurrentPosition();
    // i counts the tokens stepped over; namespaceNesting stays true only while those are an
    // identifier followed by a colon.
    int i = 0;
    boolean namespaceNesting = true;
    namespaceNesting = namespaceNesting && checkNamespaceNesting(i);
    i++;
    advanceAndSkipWhitespace();
    while(!isDone() && (
         getTokenType() == CssElementTypes.CSS_HASH||
         getTokenType() == CssElementTypes.CSS_IDENT||
         getTokenType() == CssElementTypes.CSS_PERIOD||
         getTokenType() == CssElementTypes.CSS_COLON ||
         getTokenType() == CssElementTypes.CSS_COMMA ||
         getTokenType() == CssElementTypes.CSS_GT ||
         getTokenType() == CssElementTypes.CSS_BAD_CHARACTER
    )) {
      namespaceNesting = namespaceNesting && checkNamespaceNesting(i);
      i++;
      advanceAndSkipWhitespace();
    }
    if(getTokenType() == CssElementTypes.CSS_LBRACE || getTokenType() == CssElementTypes.CSS_LBRACKET) {
      myLexer.restore(pos);
      // In font: { family: x; } only the identifier and the colon come before the brace, so i is 2
      // and the flag is still true, giving namespace nesting. In a:hover { the third token clears
      // the flag and i ends at 3, so parseRuleset runs.
      if(namespaceNesting && i==2) return parseNamespaceNesting(parent);
      return parseRuleset(parent);
    } else {
      myLexer.restore(pos);
      return false;
    }
  }

  /**
   * Builds a CSS_RULESET whose first two children are the identifier and the colon checked by the
   * lookahead, followed by the declaration block.
   */
  private boolean parseNamespaceNesting(final CompositeElement parent) {
    final CompositeElement ruleset = createCompositeElement(CssElementTypes.CSS_RULESET, parent);
    addTokenAndSkipWhitespace(ruleset);
    addTokenAndSkipWhitespace(ruleset);
    parseDeclarationBlock(ruleset);
    return true;
  }
  
  /**
   * True only for an identifier at index 0 or a colon at index 1; any token at index 2 or later
   * gives false.
   */
  private boolean checkNamespaceNesting(final int i) {
    final IElementType elementType = getTokenType();
    return i == 0 && elementType == CssElementTypes.CSS_IDENT ||
           i == 1 && elementType == CssElementTypes.CSS_COLON;
  }

  /**
   * Waives the semicolon after an item that was a nested ruleset, as recorded by
   * blockDeclarationSeen.
   */
  protected boolean isSemicolonRequired() {
    return !blockDeclarationSeen;
  }

  /**
   * Top precedence level: additive expressions joined by COMPARING_OPS. Returns false only when
   * not even a first operand could be parsed.
   */
  private boolean parseCondition(final CompositeElement parent) {
    return parseBinaryOp(parent, new Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement>() {
      public CompositeElement fun(final Trinity<CompositeElement, Boolean, Boolean> in) {
        return parseAdd(in.first, in.second, in.third);
      }
    }, SCSSParser.COMPARING_OPS, false, false) != null;
  }

  /**
   * Every call to _parseTerm, including calls from CssParser, now goes through parseAdd, so
   * property values accept arithmetic.
   */
  protected CompositeElement _parseTerm(final CompositeElement parent, final boolean strict, final boolean nameValuePairSyntax) {
    return parseAdd(parent, strict, nameValuePairSyntax);
  }

  @Nullable
  private CompositeElement parseAdd(final CompositeElement parent, final boolean strict, final boolean nameValuePairSyntax) {
    return parseBinaryOp(parent, new Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement>() {
      public CompositeElement fun(final Trinity<CompositeElement, Boolean, Boolean> in) {
        return parseMult(in.first, in.second, in.third);
      }
    }, SCSSParser.ADD_OPS, strict, nameValuePairSyntax);
  }

  @Nullable
  protected CompositeElement parseMult(final CompositeElement parent, final boolean strict, final boolean nameValuePairSyntax) {
    return parseBinaryOp(parent, new Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement>() {
      public CompositeElement fun(final Trinity<CompositeElement, Boolean, Boolean> in) {
        return parseTermInner(in.first, in.second, in.third);
      }
    }, SCSSParser.MULT_OPS, strict, nameValuePairSyntax);
  }

  /**
   * Handles the SCSS-only operands, a parenthesized additive expression or a variable reference,
   * and passes everything else to CssParser's own _parseTerm. Calling super matters, because this
   * class's _parseTerm would lead back into parseAdd.
   */
  @Nullable
  protected CompositeElement parseTermInner(final CompositeElement parent,
                                            final boolean strict,
                                            final boolean nameValuePairSyntax) {
    IElementType elementType = getTokenType();
    if(elementType == CssElementTypes.CSS_LPAREN) {
      // Parentheses become an SCSS_OPERATION holding the opening paren, the inner expression and
      // the closing paren, so (1 + 2) * 3 groups the sum first. Inside the parentheses only
      // additive expressions are parsed, not comparisons.
      final CompositeElement parens = createCompositeElement(SCSSElementTypes.SCSS_OPERATION, parent);
      addTokenAndSkipWhitespace(parens);
      parseAdd(parens, strict, nameValuePairSyntax);
      addTokenOrError(parens, CssElementTypes.CSS_RPAREN, ")", true);
      return parens;
    } else if(elementType == SCSSTokenTypes.VARIABLE) {
      // A variable reference is wrapped as a CSS_TERM containing an SCSS_VARIABLE, so it sits
      // where any CSS term would.
      final CompositeElement term = createCompositeElement(CssElementTypes.CSS_TERM, parent);
      final CompositeElement variable = createCompositeElement(SCSSElementTypes.SCSS_VARIABLE, term);
      addTokenAndSkipWhitespace(variable);
      return term;
    }

    return super._parseTerm(parent, strict, nameValuePairSyntax);
  }


  /**
   * Raw lexer step used by the lookahead. It advances without adding tree nodes and skips only
   * CSS_WHITE_SPACE tokens, not comments.
   */
  private void advanceAndSkipWhitespace() {
    myLexer.advance();
    while (!isDone() && (myLexer.getTokenType() == CssElementTypes.CSS_WHITE_SPACE)) {
      myLexer.advance();
    }
  }

  /**
   * Left-associative binary parsing shared by all expression levels. It parses one operand with
   * parseOperandFunc; then, while the current token is in the set passed as operands, it wraps the
   * result so far in a new SCSS_OPERATION with the operator and the next operand. For 1 - 2 - 3
   * this gives ((1 - 2) - 3). Returns null only when the first operand fails.
   */
  @Nullable
  private CompositeElement parseBinaryOp(final CompositeElement parent,
                                         final Function<Trinity<CompositeElement, Boolean, Boolean>, CompositeElement> parseOperandFunc,
                                         final TokenSet operands, final boolean strict, final boolean nameValuePairSyntax) {
    CompositeElement operand = parseOperandFunc.fun(Trinity.create(parent, strict, nameValuePairSyntax));
    if (operand == null) {
      return null;
    }
    CompositeElement operation = null;
    while (operands.contains(getTokenType())) {
      operation = createCompositeElement(SCSSElementTypes.SCSS_OPERATION, parent);
      // The operand was already attached to parent, so it is detached and re-added as the
      // operation's first child.
      operand.rawRemove();
      operation.rawAddChildren(operand);
      addTokenAndSkipWhitespace(operation);
      final CompositeElement operand2 = parseOperandFunc.fun(Trinity.create(operation, strict, nameValuePairSyntax));
      // A missing right operand leaves an error element, and the operation still becomes the left
      // side for any further operator.
      if (operand2 == null) {
        createErrorElement(operation, CssBundle.message("expected", "operand"));
      }
      operand = operation;
    }
    return operation != null ? operation : operand;
  }
}
