/*
 * Builds the Django template tree from a PsiBuilder token stream by recursive descent.
 * parseDocument leaves template text as plain tokens and wraps each tag and each expression in an
 * XML_TAG node. If a tag's name is in the parser map passed to the constructor, that tag's parser
 * also gets a marker opened at the name and closes it with its own element type. Arguments descend
 * a shared ladder: or, and, not, relation, filtered expression, member literal. Each step opens a
 * marker and drops it when no wrapping node is needed. Subclasses can change the start and end
 * token sets.
 */
package com.jetbrains.django.lang.template.parsing.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * The Django template parser: the template text stays as tokens; each {% tag %} becomes an XML_TAG node holding the
 * tag name and its arguments (inside the node of a tag parser registered for the name), each {{ expression }} an
 * XML_TAG node holding its variable, member, string, number and filter nodes.
 */
public class DjangoTemplateParsing implements DjangoTemplateTokenTypes {
  /**
   * Shared mutable map from tag name to parser. An instance uses whatever map its constructor
   * receives, so these entries apply only when that map is passed in.
   */
  public static final Map<String, DjangoTagParser> DJANGO_TAG_PARSER_REGISTRY = new HashMap<String, DjangoTagParser>();

  static {
    DJANGO_TAG_PARSER_REGISTRY.put("if", new ElementTagParser(DjangoTemplateElementTypes.IF_TAG) {
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        parsing.parseLogical();
      }
    });
    // elif reuses the very same parser object as if, so both produce IF_TAG nodes.
    DJANGO_TAG_PARSER_REGISTRY.put("elif", DJANGO_TAG_PARSER_REGISTRY.get("if"));
    DJANGO_TAG_PARSER_REGISTRY.put("for", new ElementTagParser(DjangoTemplateElementTypes.FOR_TAG) {
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        // Loop variables: each ID becomes a VAR node and commas are skipped, so 'for a, b in
        // items' gives two VAR nodes before 'in'.
        while (parsing.hasTokenType(ID, COMMA)) {
          if (parsing.hasTokenType(ID)) parsing.parseNamed(DjangoTemplateElementTypes.VAR);
          else parsing.advance();
        }
        // With no 'in', the error is recorded and the remaining tokens are left for the
        // parseRemainingArguments call in parseTag.
        if (!parsing.hasTokenType(IN)) {
          parsing.error("'in' expected");
          return;
        }
        parsing.advance();
        parsing.parseExpression();
        parsing.parseRemainingArguments();
      }
    });
    // block and endblock both produce BLOCK_TAG nodes; only the node type of the name differs,
    // BLOCK_NAME versus END_BLOCK_TAG.
    final DjangoTagParser block = new ElementTagParser(DjangoTemplateElementTypes.BLOCK_TAG) {
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        if (parsing.hasTokenType(ID)) parsing.parseNamed(DjangoTemplateElementTypes.BLOCK_NAME);
        parsing.parseRemainingArguments();
      }
    };
    DJANGO_TAG_PARSER_REGISTRY.put("block", block);
    DJANGO_TAG_PARSER_REGISTRY.put("endblock", new ElementTagParser(DjangoTemplateElementTypes.BLOCK_TAG) {
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        if (parsing.hasTokenType(ID)) parsing.parseNamed(DjangoTemplateElementTypes.END_BLOCK_TAG);
        parsing.parseRemainingArguments();
      }
    });
    // include and extends share a parser with no argument handling of its own, so their arguments
    // go through parseRemainingArguments.
    final DjangoTagParser includeExtends = new ElementTagParser(DjangoTemplateElementTypes.INCLUDE_EXTENDS_TAG);
    DJANGO_TAG_PARSER_REGISTRY.put("include", includeExtends);
    DJANGO_TAG_PARSER_REGISTRY.put("extends", includeExtends);
    DJANGO_TAG_PARSER_REGISTRY.put("load", new ElementTagParser(DjangoTemplateElementTypes.LOAD_TAG) {
      // {% load library... %} or {% load name... from library %}: each name a member, 'from' its own node
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        while (parsing.hasTokenType(ID)) {
          // 'from' arrives as an ID token, so it is recognised by its text, and continue skips the
          // MEMBER wrapping. 'load a b from lib' gives MEMBER nodes for a, b and lib, each holding
          // a MEMBER_NAME, with a FROM node before lib.
          if ("from".equals(parsing.myBuilder.getTokenText())) {
            parsing.parseNamed(DjangoTemplateElementTypes.FROM);
            continue;
          }
          final PsiBuilder.Marker member = parsing.mark();
          parsing.parseNamed(DjangoTemplateElementTypes.MEMBER_NAME);
          member.done(DjangoTemplateElementTypes.MEMBER);
        }
        parsing.parseRemainingArguments();
      }
    });
    DJANGO_TAG_PARSER_REGISTRY.put("url", new ElementTagParser(DjangoTemplateElementTypes.URL_TAG) {
      // {% url view arguments... %}: the view is a quoted url name, or (before Django 1.5) an unquoted member path
      @Override
      protected void parseArguments(DjangoTemplateParsing parsing) {
        final PsiBuilder.Marker view = parsing.mark();
        // A quoted view becomes a URL_NAME and an unquoted one goes through parseMemberLiteral. If
        // neither matches, the marker is dropped so that no empty URL_VIEW node remains.
        if (parsing.hasTokenType(DOUBLE_QUOTED_STRING_LITERAL, SINGLE_QUOTED_STRING_LITERAL)) {
          parsing.parseNamed(DjangoTemplateElementTypes.URL_NAME);
          view.done(DjangoTemplateElementTypes.URL_VIEW);
        }
        else if (parsing.parseMemberLiteral()) {
          view.done(DjangoTemplateElementTypes.URL_VIEW);
        }
        else {
          view.drop();
        }
        parsing.parseRemainingArguments();
      }
    });
    // These tags get their own node type but parse their arguments generically.
    DJANGO_TAG_PARSER_REGISTRY.put("with", new ElementTagParser(DjangoTemplateElementTypes.WITH_TAG));
    DJANGO_TAG_PARSER_REGISTRY.put("filter", new ElementTagParser(DjangoTemplateElementTypes.FILTER_TAG));
    DJANGO_TAG_PARSER_REGISTRY.put("cycle", new ElementTagParser(DjangoTemplateElementTypes.CYCLE_TAG));
    DJANGO_TAG_PARSER_REGISTRY.put("regroup", new ElementTagParser(DjangoTemplateElementTypes.REGROUP_TAG));
    DJANGO_TAG_PARSER_REGISTRY.put("blocktrans", new ElementTagParser(DjangoTemplateElementTypes.BLOCKTRANS_TAG));
    // Both prefix tags map to STATIC_PREFIX.
    DJANGO_TAG_PARSER_REGISTRY.put("get_static_prefix", new ElementTagParser(DjangoTemplateElementTypes.STATIC_PREFIX));
    DJANGO_TAG_PARSER_REGISTRY.put("get_media_prefix", new ElementTagParser(DjangoTemplateElementTypes.STATIC_PREFIX));
  }

  protected final PsiBuilder myBuilder;
  private final Map<String, DjangoTagParser> myTagParsers;

  public DjangoTemplateParsing(PsiBuilder builder, Map<String, DjangoTagParser> tagParsers) {
    myBuilder = builder;
    myTagParsers = tagParsers;
  }

  // the tokens that open and close tags and expressions (a dialect such as Jinja2 has more of them)
  protected TokenSet getTagStarts() {
    return TokenSet.create(DJANGO_TAG_START);
  }

  protected TokenSet getTagEnds() {
    return TokenSet.create(DJANGO_TAG_END);
  }

  protected TokenSet getExpressionStarts() {
    return TokenSet.create(DJANGO_EXPRESSION_START);
  }

  protected TokenSet getExpressionEnds() {
    return TokenSet.create(DJANGO_EXPRESSION_END);
  }

  public void parseDocument() {
    // Every round consumes at least one token, because parseTag and parseExpressionInjection both
    // advance past their start token first.
    while (!myBuilder.eof()) {
      if (hasTokenType(getTagStarts())) {
        parseTag();
      }
      else if (hasTokenType(getExpressionStarts())) {
        parseExpressionInjection();
      }
      else {
        advance();
      }
    }
  }

  protected void parseTag() {
    // The marker opens before the start delimiter, so the XML_TAG node spans both delimiters.
    final PsiBuilder.Marker tag = mark();
    advance();
    // A missing tag name is reported, but the arguments and the end delimiter are still consumed
    // below.
    if (!hasTokenType(DJANGO_TAG_NAME)) {
      error("Tag name expected");
    }
    else {
      final DjangoTagParser parser = myTagParsers.get(myBuilder.getTokenText());
      if (parser != null) {
        // tagStart opens before the name, so the tag parser's node covers TAG_NAME and its
        // arguments; the tag parser must close or drop it.
        final PsiBuilder.Marker tagStart = mark();
        parseNamed(DjangoTemplateElementTypes.TAG_NAME);
        parser.parse(myBuilder, tagStart, this);
      }
      else {
        parseNamed(DjangoTemplateElementTypes.TAG_NAME);
      }
    }
    // Whatever a tag parser left unconsumed is taken here, before the end delimiter is checked.
    parseRemainingArguments();
    expectEnd(getTagEnds(), "'%}' expected");
    tag.done(DjangoTemplateElementTypes.XML_TAG);
  }

  // a {{ expression }} is a tag element too: its variables look up their declarations from the enclosing tag
  protected void parseExpressionInjection() {
    final PsiBuilder.Marker tag = mark();
    advance();
    if (!parseExpression()) error("Expression expected");
    expectEnd(getExpressionEnds(), "'}}' expected");
    tag.done(DjangoTemplateElementTypes.XML_TAG);
  }

  private void expectEnd(TokenSet end, String message) {
    if (hasTokenType(end)) {
      advance();
      return;
    }
    // With the end missing, the tokens up to the end delimiter, the next tag or expression start,
    // template text or eof go into one error node carrying the message. An end delimiter found at
    // that point is consumed as well.
    final PsiBuilder.Marker garbage = mark();
    while (!myBuilder.eof() && !hasTokenType(end) && !hasTokenType(getTagStarts()) && !hasTokenType(getExpressionStarts())
           && !hasTokenType(TEMPLATE_CHARACTERS)) {
      advance();
    }
    garbage.error(message);
    if (hasTokenType(end)) advance();
  }

  /**
   * Arguments of a tag that no tag parser took: expressions, named expressions (name=value) and the tokens between.
   */
  protected void parseRemainingArguments() {
    // Each round consumes at least one token, either through an expression, the name=value pair,
    // or a single advance, so the loop cannot stall before its stop tokens.
    while (!isTagInjectionEnd() && !hasTokenType(getExpressionEnds()) && !hasTokenType(TEMPLATE_CHARACTERS)) {
      // name=value is an ID followed by ASSIGN: both tokens are skipped and the value goes under
      // NAMED_EXPR, so 'with total=price' gives one NAMED_EXPR node.
      if (hasTokenType(ID) && myBuilder.lookAhead(1) == ASSIGN) {
        final PsiBuilder.Marker named = mark();
        advance();
        advance();
        parseExpression();
        named.done(DjangoTemplateElementTypes.NAMED_EXPR);
      }
      else if (!parseExpression()) {
        advance();
      }
    }
  }

  // <or> := <and> ('or' <and>)*; <and> := <not> ('and' <not>)*; <not> := 'not' <not> | <factor>
  public boolean parseLogical() {
    // The marker opens before the first operand, so 'a or b' becomes LOGICAL over a and b; with no
    // 'or' the marker is dropped and the operand stays unwrapped.
    final PsiBuilder.Marker logical = mark();
    if (!parseAnd()) {
      logical.drop();
      return false;
    }
    boolean any = false;
    while (hasTokenType(OR)) {
      advance();
      any = true;
      // A missing right operand ends the loop; parseFactor has already reported the error.
      if (!parseAnd()) break;
    }
    if (any) logical.done(DjangoTemplateElementTypes.LOGICAL);
    else logical.drop();
    return true;
  }

  private boolean parseAnd() {
    // Same shape one level lower: 'a and b or c' gives LOGICAL(LOGICAL(a, b), c).
    final PsiBuilder.Marker logical = mark();
    if (!parseNot()) {
      logical.drop();
      return false;
    }
    boolean any = false;
    while (hasTokenType(AND)) {
      advance();
      any = true;
      if (!parseNot()) break;
    }
    if (any) logical.done(DjangoTemplateElementTypes.LOGICAL);
    else logical.drop();
    return true;
  }

  private boolean parseNot() {
    // 'not' applies to a nested not or to a factor, so 'not not x' nests two NOT nodes.
    if (hasTokenType(NOT)) {
      final PsiBuilder.Marker not = mark();
      advance();
      if (!parseNot()) error("Expression expected");
      not.done(DjangoTemplateElementTypes.NOT);
      return true;
    }
    return parseFactor();
  }

  protected boolean parseFactor() {
    // The marker opens before the left operand and is kept only when a relation operator follows,
    // making 'x' op 'y' a RELATION over both operands.
    final PsiBuilder.Marker relation = mark();
    if (!parseExpression()) {
      relation.drop();
      // A failing factor records an error but consumes nothing, so callers still have to advance.
      error("Expression expected");
      return false;
    }
    if (hasTokenType(DJANGO_RELATION_OPERATORS)) {
      advance();
      if (!parseExpression()) error("Expression expected");
      relation.done(DjangoTemplateElementTypes.RELATION);
    }
    else {
      relation.drop();
    }
    return true;
  }

  public boolean parseRelation() {
    return parseFactor();
  }

  /**
   * An expression: in Django templates a member literal with its filters.
   */
  public boolean parseExpression() {
    return parseFilteredExpression();
  }

  // <expr> ('|' <filter name> (':' <member literal>)?)*
  public boolean parseFilteredExpression() {
    // The marker opens before the operand, so FILTERS spans the expression together with its
    // filters.
    final PsiBuilder.Marker filters = mark();
    if (!parseMemberLiteral()) {
      filters.drop();
      return false;
    }
    parseFilters(filters);
    return true;
  }

  /**
   * The filters after an expression; the marker, set before the expression, becomes the FILTERS node (dropped when
   * there are none).
   */
  public void parseFilters(PsiBuilder.Marker filters) {
    // With no filter, the marker is dropped and the expression stays unwrapped.
    if (!hasTokenType(FILTER)) {
      filters.drop();
      return;
    }
    while (hasTokenType(FILTER)) {
      // Each '|' starts a FILTER node holding the FILTER_NAME and an optional argument after ':'.
      // 'x|default:y|upper' gives FILTERS containing two FILTER nodes.
      final PsiBuilder.Marker filter = mark();
      advance();
      if (hasTokenType(ID)) parseNamed(DjangoTemplateElementTypes.FILTER_NAME);
      else error("Filter name expected");
      if (hasTokenType(COLON)) {
        advance();
        if (!parseMemberLiteral()) error("Filter argument expected");
      }
      filter.done(DjangoTemplateElementTypes.FILTER);
    }
    filters.done(DjangoTemplateElementTypes.FILTERS);
  }

  // a string, a number, or a variable with its members (a.b.c)
  public boolean parseMemberLiteral() {
    if (hasTokenType(DOUBLE_QUOTED_STRING_LITERAL, SINGLE_QUOTED_STRING_LITERAL, I18N_STRING_LITERAL)) {
      parseNamed(DjangoTemplateElementTypes.STRING);
      return true;
    }
    if (hasTokenType(INT_LITERAL)) {
      parseNamed(DjangoTemplateElementTypes.NUMBER);
      return true;
    }
    if (!hasTokenType(ID)) return false;
    // Members nest to the left: after each dot the current marker closes as MEMBER and precede()
    // opens a new marker before it. 'a.b.c' becomes MEMBER(MEMBER(VAR a, b), c), and the last
    // unused marker is dropped.
    PsiBuilder.Marker expr = mark();
    parseNamed(DjangoTemplateElementTypes.VAR);
    while (hasTokenType(DOT)) {
      advance();
      // Numeric members such as 'items.0' are also accepted as member names.
      if (hasTokenType(ID, INT_LITERAL)) parseNamed(DjangoTemplateElementTypes.MEMBER_NAME);
      else error("Member name expected");
      expr.done(DjangoTemplateElementTypes.MEMBER);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  /**
   * Wraps the current token into a node of the given type.
   */
  public void parseNamed(IElementType type) {
    final PsiBuilder.Marker name = mark();
    advance();
    name.done(type);
  }

  public boolean isTagInjectionEnd() {
    return myBuilder.eof() || hasTokenType(getTagEnds());
  }

  public boolean hasTokenType(IElementType type, IElementType... more) {
    final IElementType current = myBuilder.getTokenType();
    // At eof the builder has no token type, and the check gives false.
    if (current == null) return false;
    if (current == type) return true;
    for (IElementType t : more) {
      if (current == t) return true;
    }
    return false;
  }

  public boolean hasTokenType(TokenSet types) {
    return types.contains(myBuilder.getTokenType());
  }

  public PsiBuilder.Marker mark() {
    return myBuilder.mark();
  }

  public void advance() {
    myBuilder.advanceLexer();
  }

  public void error(String message) {
    myBuilder.error(message);
  }

  /**
   * A tag parser that parses the arguments and closes the tag with its element type.
   */
  private static class ElementTagParser extends DjangoTagParser<DjangoTemplateParsing> {
    private final IElementType myType;

    ElementTagParser(IElementType type) {
      myType = type;
    }

    @Override
    public void parse(PsiBuilder builder, PsiBuilder.Marker tagStart, DjangoTemplateParsing parsing) {
      // Arguments are parsed first, then the marker opened at the tag name is closed. Overriding
      // parseArguments changes what lands inside the node.
      parseArguments(parsing);
      tagStart.done(myType);
    }

    protected void parseArguments(DjangoTemplateParsing parsing) {
      parsing.parseRemainingArguments();
    }
  }
}
