/*
 * Builds the tree by recursive descent: the constructor starts the lexer, and parse or
 * parseDeclarations walks the tokens through the nested rule methods. Rules add the current token
 * as a leaf with addToken, open nodes with createCompositeElement, and after parsing
 * insertMissingTokens relexes the same range to splice skipped tokens back in. A missing token
 * becomes an error element without consuming input, while a token no rule wants is wrapped in an
 * error and consumed, so each loop keeps moving. Dialects change behaviour by overriding the
 * protected rules and hooks such as isRulesetStart and isSemicolonRequired.
 */
package com.intellij.psi.css.impl.parsing;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.parsing.DefaultWhiteSpaceTokenProcessorImpl;
import com.intellij.psi.impl.source.parsing.TokenProcessor;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses CSS text (CSS 2.1 with media queries) into a tree of CssElementTypes nodes, reading the lexer's tokens
 * one by one. The stylesheet holds an optional charset, the import list, the namespace list and the ruleset list.
 * The rules step over white space and comments; once the tree is built they are put in, each between the outermost
 * nodes it separates. Errors become error elements and the parser goes on. LESS and SCSS extend the protected rules.
 */
public class CssParser implements CssElementTypes {
  /**
   * The tokens skipWhitespace drops and insertMissingTokens puts back.
   */
  public static final TokenSet WHITE_SPACE_OR_COMMENT_BIT_SET = TokenSet.create(CSS_WHITE_SPACE, CSS_COMMENT);
  protected static final IElementType IMPORTANT = CSS_IMPORTANT;

  /**
   * The tokens that can begin a simple selector, and so a ruleset: a name, '*', '.', a hash, ':',
   * '[' and a namespace '|'.
   */
  private static final TokenSet SELECTOR_START = TokenSet.create(CSS_IDENT, CSS_ASTERISK, CSS_PERIOD, CSS_HASH, CSS_COLON, CSS_LBRACKET, CSS_PIPE);
  /**
   * Only '>' and '+' have tokens; a descendant combinator is mere adjacency, as the white space
   * between selectors is skipped.
   */
  private static final TokenSet COMBINATORS = TokenSet.create(CSS_GT, CSS_PLUS);

  protected final ParsingContext myContext;
  protected final PsiManager myManager;
  protected final Lexer myLexer;
  /**
   * The range is kept so insertMissingTokens can relex it from the start.
   */
  private final CharSequence myBuffer;
  private final int myStart;
  private final int myEnd;

  public CssParser(ParsingContext context, PsiManager manager, Lexer lexer, CharSequence buf, int start, int end) {
    myContext = context;
    myManager = manager;
    myLexer = lexer;
    myBuffer = buf;
    myStart = start;
    myEnd = end;
    // Primed here, so the first token is current when parsing begins.
    myLexer.start(buf, start, end, 0);
  }

  /**
   * Treats exactly the WHITE_SPACE_OR_COMMENT_BIT_SET tokens as skippable; skipWhitespace and
   * insertMissingTokens both use it, so what is dropped is what is restored.
   */
  private static final class WhiteSpaceAndCommentsProcessor extends DefaultWhiteSpaceTokenProcessorImpl {
    static final TokenProcessor INSTANCE = new WhiteSpaceAndCommentsProcessor();

    protected boolean isInSet(IElementType type) {
      return WHITE_SPACE_OR_COMMENT_BIT_SET.contains(type);
    }
  }

  protected TokenSet getWhitespacesAndComments() {
    return WHITE_SPACE_OR_COMMENT_BIT_SET;
  }

  protected TokenProcessor getWhiteSpaceAndCommentsProcessor() {
    return WhiteSpaceAndCommentsProcessor.INSTANCE;
  }

  /** The stylesheet node of the whole text. */
  public ASTNode parse() {
    // The root has no parent; all nodes hang off it through rawAddChildren.
    CompositeElement stylesheet = ASTFactory.lazy(CSS_STYLESHEET, null);
    skipWhitespace(stylesheet);
    // "<!--" and "-->" may sit between the sections and become stylesheet leaves.
    skipSgmlCommentDelimiters(stylesheet);
    // A charset is recognised only at the start; later ones are bad at-rules in the ruleset list.
    if (getTokenType() == CSS_CHARSET_SYM) {
      CompositeElement charset = createCompositeElement(CSS_CHARSET, stylesheet);
      addTokenAndSkipWhitespace(charset);
      addTokenOrError(charset, CSS_STRING_TOKEN, "string", true);
      addTokenOrError(charset, CSS_SEMICOLON, "';'", false);
      skipWhitespace(stylesheet);
      skipSgmlCommentDelimiters(stylesheet);
    }
    // Imports and namespaces are grouped only in this order; an @import after a ruleset is parsed
    // alone inside the ruleset list.
    if (getTokenType() == CSS_IMPORT_SYM) {
      CompositeElement imports = createCompositeElement(CSS_IMPORT_LIST, stylesheet);
      while (getTokenType() == CSS_IMPORT_SYM) {
        parseImport(imports);
        skipSgmlCommentDelimiters(imports);
      }
    }
    if (getTokenType() == CSS_NAMESPACE_SYM) {
      CompositeElement namespaces = createCompositeElement(CSS_NAMESPACE_LIST, stylesheet);
      while (getTokenType() == CSS_NAMESPACE_SYM) {
        CompositeElement namespace = createCompositeElement(CSS_NAMESPACE, namespaces);
        addTokenAndSkipWhitespace(namespace);
        // The prefix is optional: "@namespace svg url(x);" takes it, "@namespace "x";" goes
        // straight to the address.
        if (getTokenType() == CSS_IDENT) addTokenAndSkipWhitespace(namespace);
        if (getTokenType() == CSS_URI_START) parseUri(namespace);
        else addTokenOrError(namespace, CSS_STRING_TOKEN, "string", true);
        addTokenOrError(namespace, CSS_SEMICOLON, "';'", false);
        skipSgmlCommentDelimiters(namespaces);
      }
    }
    parseRulesetList(stylesheet);
    while (!isDone()) addTokenAndSkipWhitespace(stylesheet);
    insertMissingTokens(stylesheet);
    return stylesheet;
  }

  /** The declaration block of a style attribute: declarations without braces. */
  public ASTNode parseDeclarations() {
    // No braces, so recovery may skip past a '}' and parseDeclarations gets braces false.
    CompositeElement block = ASTFactory.lazy(CSS_DECLARATION_BLOCK, null);
    skipWhitespace(block);
    parseDeclarations(block, block, false);
    while (!isDone()) addTokenAndSkipWhitespace(block);
    insertMissingTokens(block);
    return block;
  }

  /**
   * Lexes the text again and puts each run of white space and comments into the tree: before the outermost node
   * that the next token begins, or at the end of the root.
   */
  private void insertMissingTokens(CompositeElement root) {
    // The leaves are the tokens the parse kept, in text order; the relex below walks them in step.
    List<TreeElement> leaves = new ArrayList<TreeElement>();
    collectLeaves(root, leaves);
    // The parse has run the lexer to the end, so it restarts on the same range.
    myLexer.start(myBuffer, myStart, myEnd, 0);
    int next = 0;
    TokenProcessor processor = getWhiteSpaceAndCommentsProcessor();
    while (!isDone()) {
      TreeElement missing = null;
      // White space and comments are not in the tree, so each one found here becomes a new leaf.
      if (processor.isTokenValid(getTokenType())) {
        missing = processor.process(myLexer, myContext);
      }
      else if (next < leaves.size() && StringUtil.equals(leaves.get(next).getChars(), myLexer.getTokenSequence())) {
        next++;
        myLexer.advance();
        continue;
      }
      else {
        // Any other token the tree lacks is still added as a plain leaf, keeping the text
        // complete.
        missing = ASTFactory.leaf(getTokenType(), myContext.getCharTable().intern(myLexer.getTokenSequence()));
        myLexer.advance();
      }
      // After the last leaf, trailing white space and comments go at the end of the root.
      if (next >= leaves.size()) {
        root.rawAddChildren(missing);
        continue;
      }
      TreeElement anchor = leaves.get(next);
      while (anchor.getTreePrev() == null && anchor.getTreeParent() != root) anchor = anchor.getTreeParent();
      anchor.getTreeParent().addInternal(missing, null, anchor, Boolean.TRUE);
    }
  }

  /**
   * Depth-first over the children, so leaves come out in the order they were added, which is text
   * order.
   */
  private static void collectLeaves(TreeElement element, List<TreeElement> leaves) {
    if (!(element instanceof CompositeElement)) {
      leaves.add(element);
      return;
    }
    for (TreeElement child = element.getFirstChildNode(); child != null; child = child.getTreeNext()) collectLeaves(child, leaves);
  }

  protected void parseRulesetList(final CompositeElement parent) {
    CompositeElement main = createCompositeElement(CSS_RULESET_LIST, parent);
    for (; ; ) {
      if (parseStylesheetItem(main) || parseMedia(main) || parseFontFace(main)) {
        skipSgmlCommentDelimiters(main);
        continue;
      }
      // A token no rule accepts gets its own error element and is consumed, so the loop always
      // advances; a stray "-->" is instead taken by skipSgmlCommentDelimiters.
      if (!isDone() && getTokenType() != CSS_RBRACE) {
        if (getTokenType() != CSS_CDC) {
          CompositeElement error = createErrorElement(main, CssBundle.message("unexpected.token"));
          addToken(error);
        }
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

  /** A ruleset, a page, an import out of place, or an unknown at-rule. */
  protected boolean parseStylesheetItem(final CompositeElement parent) {
    // Rulesets go first; the at-rule cases only see tokens that cannot start a selector.
    if (parseRuleset(parent)) return true;
    IElementType type = getTokenType();
    if (type == CSS_PAGE_SYM) {
      CompositeElement page = createCompositeElement(CSS_PAGE, parent);
      addTokenAndSkipWhitespace(page);
      if (getTokenType() == CSS_COLON) {
        CompositeElement pseudo = createCompositeElement(CSS_PSEUDO_PAGE, page);
        addToken(pseudo);
        addIdentOrError(pseudo, true);
      }
      parseDeclarationBlock(page);
      return true;
    }
    if (type == CSS_IMPORT_SYM) {
      parseImport(parent);
      return true;
    }
    // An unknown at-rule, or a charset or namespace out of place, reaches to ';' or through a
    // balanced block; a '}' ends it untaken, for the enclosing block.
    if (type == CSS_ATKEYWORD || type == CSS_CHARSET_SYM || type == CSS_NAMESPACE_SYM) {
      CompositeElement rule = createCompositeElement(CSS_BAD_AT_RULE, parent);
      addTokenAndSkipWhitespace(rule);
      while (!isDone() && getTokenType() != CSS_SEMICOLON && getTokenType() != CSS_LBRACE && getTokenType() != CSS_RBRACE) addTokenAndSkipWhitespace(rule);
      if (getTokenType() == CSS_SEMICOLON) addTokenAndSkipWhitespace(rule);
      else if (getTokenType() == CSS_LBRACE) skipBlock(rule);
      return true;
    }
    return false;
  }

  /** Adds a balanced { ... } as it stands. */
  private void skipBlock(CompositeElement parent) {
    // The first '{' makes depth 1 and the loop stops when it is back to 0: "{a{b}c}" adds seven
    // tokens and stops after the last '}'.
    int depth = 0;
    do {
      if (getTokenType() == CSS_LBRACE) depth++;
      else if (getTokenType() == CSS_RBRACE) depth--;
      addToken(parent);
    }
    while (!isDone() && depth > 0);
    skipWhitespace(parent);
  }

  protected boolean parseImport(final CompositeElement parent) {
    if (getTokenType() != CSS_IMPORT_SYM) return false;
    CompositeElement main = createCompositeElement(CSS_IMPORT, parent);
    addTokenAndSkipWhitespace(main);
    // With neither a string nor url(...) an error marks the place, and the medium list and ';' are
    // still tried.
    if (getTokenType() == CSS_STRING_TOKEN) {
      CompositeElement string = createCompositeElement(CSS_STRING, main);
      addToken(string);
      skipWhitespace(main);
    }
    else if (getTokenType() == CSS_URI_START) {
      parseUri(main);
    }
    else {
      createErrorElement(main, CssBundle.message("expected", "string or url"));
    }
    // A medium list is parsed only when a name follows, as in "@import "a.css" screen;".
    if (getTokenType() == CSS_IDENT) parseMediumList(main);
    addTokenOrError(main, CSS_SEMICOLON, "';'", true);
    return true;
  }

  private void parseUri(CompositeElement parent) {
    CompositeElement uri = createCompositeElement(CSS_URI, parent);
    addToken(uri);
    // A missing '(' or ')' is recorded as an error and parsing goes on.
    addTokenOrError(uri, CSS_LPAREN, "'('", true);
    // The address is optional, so "url()" has no address token.
    if (getTokenType() == CSS_URL || getTokenType() == CSS_STRING_TOKEN) addTokenAndSkipWhitespace(uri);
    addTokenOrError(uri, CSS_RPAREN, "')'", false);
    skipWhitespace(parent);
  }

  private void parseMediumList(CompositeElement parent) {
    CompositeElement list = createCompositeElement(CSS_MEDIUM_LIST, parent);
    // One media query per comma: names such as "only screen and", then any parenthesised
    // expressions; a token other than ',' ends the list.
    while (!isDone()) {
      CompositeElement query = createCompositeElement(CSS_MEDIA_QUERY, list);
      while (getTokenType() == CSS_IDENT) addTokenAndSkipWhitespace(query);
      if (getTokenType() == CSS_LPAREN) {
        CompositeElement expressions = createCompositeElement(CSS_MEDIA_EXPRESSION_LIST, query);
        while (getTokenType() == CSS_LPAREN) {
          CompositeElement expression = createCompositeElement(CSS_MEDIA_EXPRESSION, expressions);
          addTokenAndSkipWhitespace(expression);
          addIdentOrError(expression, true);
          if (getTokenType() == CSS_COLON) {
            addTokenAndSkipWhitespace(expression);
            parseTermList(expression, false);
          }
          addTokenOrError(expression, CSS_RPAREN, "')'", true);
          // The name between expressions, as "and" in "(color) and (min-width: 10px)", belongs to
          // the expression list.
          if (getTokenType() == CSS_IDENT) addTokenAndSkipWhitespace(expressions);
        }
      }
      if (getTokenType() != CSS_COMMA) break;
      addTokenAndSkipWhitespace(list);
    }
  }

  protected boolean parseMedia(final CompositeElement parent) {
    if (getTokenType() != CSS_MEDIA_SYM) return false;
    CompositeElement media = createCompositeElement(CSS_MEDIA, parent);
    addTokenAndSkipWhitespace(media);
    parseMediumList(media);
    // The nested rulesets are parsed only when '{' is present; otherwise the @media ends with its
    // error.
    if (addTokenOrError(media, CSS_LBRACE, "'{'", true)) {
      parseRulesetList(media);
      addTokenOrError(media, CSS_RBRACE, "'}'", true);
    }
    return true;
  }

  protected boolean parseFontFace(final CompositeElement parent) {
    if (getTokenType() != CSS_FONTFACE_SYM) return false;
    CompositeElement fontFace = createCompositeElement(CSS_FONTFACE, parent);
    addTokenAndSkipWhitespace(fontFace);
    parseDeclarationBlock(fontFace);
    return true;
  }

  protected boolean isRulesetStart() {
    return SELECTOR_START.contains(getTokenType());
  }

  protected boolean parseRuleset(final CompositeElement parent) {
    // Only a selector start begins a ruleset, letting parseStylesheetItem fall through to the
    // at-rules.
    if (!isRulesetStart()) return false;
    CompositeElement main = createCompositeElement(CSS_RULESET, parent);
    parseSelectorList(main);
    parseDeclarationBlock(main);
    return true;
  }

  protected void parseSelectorList(final CompositeElement parent) {
    CompositeElement list = createCompositeElement(CSS_SELECTOR_LIST, parent);
    parseSelector(list);
    // Each comma is kept in the list node between its selectors.
    while (getTokenType() == CSS_COMMA) {
      addTokenAndSkipWhitespace(list);
      parseSelector(list);
    }
  }

  protected boolean parseSelector(final CompositeElement parent) {
    CompositeElement selector = createCompositeElement(CSS_SELECTOR, parent);
    // After a trailing comma, as in "a, {", the selector node holds only an error.
    if (!parseSimpleSelector(selector)) {
      createErrorElement(selector, CssBundle.message("expected", "selector"));
      return false;
    }
    for (; ; ) {
      // Without '>' or '+' the next simple selector is simply appended; the loop ends at the first
      // token that neither combines nor starts a selector, normally '{'. Example: "a > b c {"
      // gives a, '>', b, c.
      if (COMBINATORS.contains(getTokenType())) {
        addTokenAndSkipWhitespace(selector);
        if (!parseSimpleSelector(selector)) createErrorElement(selector, CssBundle.message("expected", "selector"));
      }
      else if (!parseSimpleSelector(selector)) {
        break;
      }
    }
    return true;
  }

  protected boolean parseSimpleSelector(final CompositeElement parent) {
    IElementType type = getTokenType();
    if (!SELECTOR_START.contains(type)) return false;
    CompositeElement simple = createCompositeElement(CSS_SIMPLE_SELECTOR, parent);
    // The element part is optional: "ns|a", "*|*", "|a", "a", or none when the selector starts
    // with a suffix such as ".x".
    if (type == CSS_IDENT || type == CSS_ASTERISK) {
      addToken(simple);
      if (getTokenType() == CSS_PIPE) {
        addToken(simple);
        if (getTokenType() == CSS_IDENT || getTokenType() == CSS_ASTERISK) addToken(simple);
      }
    }
    else if (type == CSS_PIPE) {
      addToken(simple);
      if (getTokenType() == CSS_IDENT || getTokenType() == CSS_ASTERISK) addToken(simple);
    }
    CompositeElement suffixes = createCompositeElement(CSS_SELECTOR_SUFFIX_LIST, simple);
    // Suffixes must follow without white space; the skip after them ends the simple selector, so
    // "a.b" is one and "a .b" two.
    while (parseClass(suffixes) || parseIdSelector(suffixes) || parsePseudo(suffixes) || parseAttribute(suffixes)) {
    }
    skipWhitespace(parent);
    return true;
  }

  protected boolean parseClass(final CompositeElement parent) {
    if (getTokenType() != CSS_PERIOD) return false;
    final CompositeElement main = createCompositeElement(CSS_CLASS, parent);
    addToken(main);
    addIdentOrError(main, false);
    return true;
  }

  private boolean parseIdSelector(CompositeElement parent) {
    if (getTokenType() != CSS_HASH) return false;
    // The lexer gives "#name" as one hash token, so the id selector holds a single leaf.
    addToken(createCompositeElement(CSS_ID_SELECTOR, parent));
    return true;
  }

  private boolean parsePseudo(CompositeElement parent) {
    if (getTokenType() != CSS_COLON) return false;
    final CompositeElement main = createCompositeElement(CSS_PSEUDO_CLASS, parent);
    addToken(main);
    // A second ':' makes a pseudo-element: the pseudo-class node is taken out and its first colon
    // moved into a new node, so "::before" yields one pseudo-element with both colons and the
    // name.
    if (getTokenType() == CSS_COLON) {
      main.rawRemove();
      CompositeElement element = createCompositeElement(CSS_PSEUDO_ELEMENT, parent);
      element.rawAddChildren(main.getFirstChildNode());
      addToken(element);
      addIdentOrError(element, false);
      return true;
    }
    // A function token means a functional pseudo-class such as ":nth-child(2)", parsed with its
    // arguments.
    if (getTokenType() == CSS_FUNCTION_TOKEN) {
      parseFunction(main);
    }
    else {
      addIdentOrError(main, false);
    }
    return true;
  }

  private boolean parseAttribute(CompositeElement parent) {
    if (getTokenType() != CSS_LBRACKET) return false;
    CompositeElement attribute = createCompositeElement(CSS_ATTRIBUTE, parent);
    addTokenAndSkipWhitespace(attribute);
    addIdentOrError(attribute, true);
    IElementType type = getTokenType();
    // Only "=", "~=" and "|=" take a value side; "[x]" goes straight to ']'.
    if (type == CSS_EQ || type == CSS_INCLUDES || type == CSS_DASHMATCH) {
      CompositeElement rside = createCompositeElement(CSS_ATTRIBUTE_RSIDE, attribute);
      addTokenAndSkipWhitespace(rside);
      if (getTokenType() == CSS_IDENT || getTokenType() == CSS_STRING_TOKEN) addTokenAndSkipWhitespace(rside);
      else createErrorElement(rside, CssBundle.message("expected", "identifier or string"));
    }
    addTokenOrError(attribute, CSS_RBRACKET, "']'", false);
    return true;
  }

  /** A block in braces; false when there is no '{'. */
  protected boolean parseDeclarationBlock(final CompositeElement parent) {
    CompositeElement block = ASTFactory.lazy(CSS_DECLARATION_BLOCK, null);
    parent.rawAddChildren(block);
    // The block is added before the '{' check, so a missing brace still leaves an empty block
    // holding the error.
    if (!addTokenOrError(block, CSS_LBRACE, "'{'", true)) return false;
    parseDeclarations(parent, block, true);
    addTokenOrError(block, CSS_RBRACE, "'}'", true);
    return true;
  }

  private void parseDeclarations(CompositeElement parent, CompositeElement block, boolean braces) {
    // Stops at '}' or end of text; the caller takes the '}'. A semicolon on its own is added to
    // the block, so ";;" is no error.
    while (!isDone() && getTokenType() != CSS_RBRACE) {
      if (getTokenType() == CSS_SEMICOLON) {
        addTokenAndSkipWhitespace(block);
        continue;
      }
      // Anything but a name becomes an error swallowing tokens through the next ';', stopping
      // before '}' only inside braces.
      if (!parseSingleDeclarationInBlock(parent, block)) {
        CompositeElement error = createErrorElement(block, CssBundle.message("expected", "property name"));
        skipTo(error, braces);
        continue;
      }
      if (getTokenType() == CSS_SEMICOLON) {
        addTokenAndSkipWhitespace(block);
      }
      else if (!isDone() && getTokenType() != CSS_RBRACE && isSemicolonRequired()) {
        createErrorElement(block, CssBundle.message("expected", "';'"));
      }
    }
  }

  /** Adds the tokens up to the next ';' (taken) or '}' (left). */
  private void skipTo(CompositeElement parent, boolean braces) {
    while (!isDone() && getTokenType() != CSS_SEMICOLON && !(braces && getTokenType() == CSS_RBRACE)) addTokenAndSkipWhitespace(parent);
    if (getTokenType() == CSS_SEMICOLON) addTokenAndSkipWhitespace(parent);
  }

  protected boolean isSemicolonRequired() {
    return true;
  }

  protected boolean parseSingleDeclarationInBlock(final CompositeElement parent, final CompositeElement block) {
    // The declaration node goes into the block, not into parent; a missing ':' leaves it as just
    // the name and an error.
    if (getTokenType() != CSS_IDENT) return false;
    CompositeElement declaration = createCompositeElement(CSS_DECLARATION, block);
    addTokenAndSkipWhitespace(declaration);
    if (addTokenOrError(declaration, CSS_COLON, "':'", true)) {
      parseTermList(declaration, false);
      // A trailing "!important" joins the declaration node after the term list.
      if (getTokenType() == IMPORTANT) addTokenAndSkipWhitespace(declaration);
    }
    return true;
  }

  protected void parseTermList(final CompositeElement parent, final boolean mayEndWithIdent) {
    CompositeElement list = createCompositeElement(CSS_TERM_LIST, parent);
    // An empty value, as in "x: ;", gives a term list holding only an error.
    if (_parseTerm(list, true, mayEndWithIdent) == null) {
      createErrorElement(list, CssBundle.message("expected", "term"));
      return;
    }
    for (; ; ) {
      IElementType type = getTokenType();
      // ',', '/' and '=' are kept as leaves between terms; plain adjacency also continues the
      // list, as in "1px solid red", which ends at the first token that is neither, such as ';',
      // ')' or '}'.
      if (type == CSS_COMMA || type == CSS_SLASH || type == CSS_EQ) {
        addTokenAndSkipWhitespace(list);
        if (_parseTerm(list, true, mayEndWithIdent) == null) createErrorElement(list, CssBundle.message("expected", "term"));
      }
      else if (_parseTerm(list, true, mayEndWithIdent) == null) {
        break;
      }
    }
  }

  /** One value: a number with its unit, a signed number, a name, a colour, a string, a url or a function; the white space after it is its own. */
  protected CompositeElement _parseTerm(final CompositeElement parent, final boolean advance, final boolean mayEndWithIdent) {
    IElementType type = getTokenType();
    // The lexer gives "-2px" as '-', 2 and px, so the term holds the sign and a number node; a
    // sign before a name is kept the same way.
    if (type == CSS_MINUS || type == CSS_PLUS) {
      CompositeElement term = createCompositeElement(CSS_TERM, parent);
      addToken(term);
      if (getTokenType() == CSS_NUMBER) parseNumber(term);
      else if (getTokenType() == CSS_IDENT) addToken(term);
      else createErrorElement(term, CssBundle.message("expected", "number"));
      skipWhitespace(term);
      return term;
    }
    // Null tells parseTermList the value has ended.
    if (type != CSS_NUMBER && type != CSS_IDENT && type != CSS_HASH && type != CSS_STRING_TOKEN && type != CSS_URI_START && type != CSS_FUNCTION_TOKEN) {
      return null;
    }
    CompositeElement term = createCompositeElement(CSS_TERM, parent);
    if (type == CSS_NUMBER) parseNumber(term);
    else if (type == CSS_STRING_TOKEN) addToken(createCompositeElement(CSS_STRING, term));
    else if (type == CSS_URI_START) parseUri(term);
    else if (type == CSS_FUNCTION_TOKEN) parseFunction(term);
    else addToken(term);
    // Skipping the white space after each term lets the next term sit beside it in the list.
    skipWhitespace(term);
    return term;
  }

  private void parseNumber(CompositeElement parent) {
    CompositeElement number = createCompositeElement(CSS_NUMBER_TERM, parent);
    addToken(number);
    // A unit or '%' right after the number joins the number node: "10px" is a number and an ident,
    // "50%" a number and a percent.
    if (getTokenType() == CSS_IDENT || getTokenType() == CSS_PERCENT) addToken(number);
  }

  private void parseFunction(CompositeElement parent) {
    CompositeElement function = createCompositeElement(CSS_FUNCTION, parent);
    // The function token holds only the name; the lexer issues one only when '(' follows, so the
    // next token is taken as the parenthesis unchecked.
    addToken(function);
    addTokenAndSkipWhitespace(function);
    // An empty argument list, as in "f()", has no term list.
    if (getTokenType() != CSS_RPAREN) parseTermList(function, false);
    addTokenOrError(function, CSS_RPAREN, "')'", false);
  }

  // the building blocks

  protected IElementType getTokenType() {
    return myLexer.getTokenType();
  }

  protected boolean isDone() {
    return myLexer.getTokenType() == null;
  }

  protected CompositeElement createCompositeElement(final IElementType type, final CompositeElement parent) {
    CompositeElement element = ASTFactory.composite(type);
    parent.rawAddChildren(element);
    return element;
  }

  protected CompositeElement createErrorElement(final CompositeElement parent, final String message) {
    CompositeElement error = new PsiErrorElementImpl(message);
    parent.rawAddChildren(error);
    return error;
  }

  protected void addToken(final CompositeElement parent) {
    // At end of text nothing is added, so callers need not check isDone first.
    if (isDone()) return;
    parent.rawAddChildren(ASTFactory.leaf(myLexer.getTokenType(), myContext.getCharTable().intern(myLexer.getTokenSequence())));
    myLexer.advance();
  }

  /** Steps over white space and comments; they come into the tree when it is built. */
  protected void skipWhitespace(final CompositeElement parent) {
    // Skipped tokens are not added to parent; insertMissingTokens places them later.
    TokenProcessor processor = getWhiteSpaceAndCommentsProcessor();
    while (processor.isTokenValid(getTokenType())) myLexer.advance();
  }

  protected void addTokenAndSkipWhitespace(final CompositeElement parent) {
    addToken(parent);
    skipWhitespace(parent);
  }

  protected boolean addTokenOrError(final CompositeElement parent, final IElementType type, final String name, final boolean skipWhitespace) {
    // On a mismatch nothing is consumed: the error marks the place and the token stays for the
    // caller.
    if (getTokenType() != type) {
      createErrorElement(parent, CssBundle.message("expected", name));
      return false;
    }
    addToken(parent);
    if (skipWhitespace) skipWhitespace(parent);
    return true;
  }

  protected boolean addIdentOrError(final CompositeElement parent, final boolean skipWhitespace) {
    return addTokenOrError(parent, CSS_IDENT, "identifier", skipWhitespace);
  }

  protected void skipSgmlCommentDelimiters(final CompositeElement parent) {
    skipWhitespace(parent);
    while (getTokenType() == CSS_CDO || getTokenType() == CSS_CDC) addTokenAndSkipWhitespace(parent);
  }
}
