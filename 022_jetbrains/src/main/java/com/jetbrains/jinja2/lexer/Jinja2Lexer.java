/*
 * Lexes Jinja2 text by running the Django template lexer over the whole range at once, then
 * merging adjacent Django tokens into Jinja2 ones and storing the result in three parallel lists.
 * advance and the getters only walk those lists by index, so start must run before any token is
 * read.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.lexer._DjangoTemplateFlexLexer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Jinja2 lexer: the Django template lexer's tokens, with the Jinja2-only ones made of them: the trim markers
 * ({%- -%} {{- -}}), brackets, arithmetic operators, floats and 'is'.
 */
public class Jinja2Lexer extends LexerBase implements DjangoTemplateTokenTypes {
  /**
   * Operator text to token type; the two-character keys are matched against a token plus the next
   * adjacent one.
   */
  private static final Map<String, IElementType> OPERATORS = new HashMap<String, IElementType>();

  static {
    OPERATORS.put("(", Jinja2TokenTypes.LPAR);
    OPERATORS.put(")", Jinja2TokenTypes.RPAR);
    OPERATORS.put("[", Jinja2TokenTypes.LBRACKET);
    OPERATORS.put("]", Jinja2TokenTypes.RBRACKET);
    OPERATORS.put("{", Jinja2TokenTypes.LBRACE);
    OPERATORS.put("}", Jinja2TokenTypes.RBRACE);
    OPERATORS.put("+", Jinja2TokenTypes.ADD);
    OPERATORS.put("-", Jinja2TokenTypes.SUB);
    OPERATORS.put("~", Jinja2TokenTypes.TILDE);
    OPERATORS.put("*", Jinja2TokenTypes.MUL);
    OPERATORS.put("**", Jinja2TokenTypes.POW);
    OPERATORS.put("//", Jinja2TokenTypes.FLOORDIV);
    OPERATORS.put("%", Jinja2TokenTypes.MOD);
  }

  /**
   * Fed through start with the buffer; the reader given here is null.
   */
  private final Lexer myDjangoLexer = new FlexAdapter(new _DjangoTemplateFlexLexer((Reader)null));
  /**
   * Parallel lists: entry k of each gives the type, start and end of merged token k.
   */
  private final List<IElementType> myTypes = new ArrayList<IElementType>();
  private final List<Integer> myStarts = new ArrayList<Integer>();
  private final List<Integer> myEnds = new ArrayList<Integer>();
  private CharSequence myBuffer;
  private int myEnd;
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myEnds.clear();
    myIndex = 0;
    // Raw Django tokens, collected first so the merge loop can look one and two tokens ahead.
    List<IElementType> types = new ArrayList<IElementType>();
    List<Integer> starts = new ArrayList<Integer>();
    List<Integer> ends = new ArrayList<Integer>();
    for (myDjangoLexer.start(buffer, startOffset, endOffset, initialState); myDjangoLexer.getTokenType() != null; myDjangoLexer.advance()) {
      types.add(myDjangoLexer.getTokenType());
      starts.add(myDjangoLexer.getTokenStart());
      ends.add(myDjangoLexer.getTokenEnd());
    }
    for (int i = 0; i < types.size(); ) {
      IElementType type = types.get(i);
      String text = buffer.subSequence(starts.get(i), ends.get(i)).toString();
      // Tokens are merged only when they touch; with a gap between them next and nextType stay
      // null and no pair rule can match.
      boolean joined = i + 1 < types.size() && starts.get(i + 1).equals(ends.get(i));
      String next = joined ? buffer.subSequence(starts.get(i + 1), ends.get(i + 1)).toString() : null;
      IElementType nextType = joined ? types.get(i + 1) : null;
      int taken = 1;
      // The checks run in this order, so a '-' right before a tag or expression end becomes a trim
      // marker, not SUB. Example: '{%' then '-' becomes one TAG_START_TRIM spanning three
      // characters.
      if (type == DJANGO_TAG_START && "-".equals(next)) {
        type = Jinja2TokenTypes.TAG_START_TRIM;
        taken = 2;
      }
      else if (type == DJANGO_EXPRESSION_START && "-".equals(next)) {
        type = Jinja2TokenTypes.EXPRESSION_START_TRIM;
        taken = 2;
      }
      else if ("-".equals(text) && nextType == DJANGO_TAG_END) {
        type = Jinja2TokenTypes.TAG_END_TRIM;
        taken = 2;
      }
      else if ("-".equals(text) && nextType == DJANGO_EXPRESSION_END) {
        type = Jinja2TokenTypes.EXPRESSION_END_TRIM;
        taken = 2;
      }
      else if (type == INT_LITERAL && nextType == DOT && i + 2 < types.size() && types.get(i + 2) == INT_LITERAL
               && starts.get(i + 2).equals(ends.get(i + 1))) {
        type = Jinja2TokenTypes.FLOAT_LITERAL;
        taken = 3;
      }
      else if (type == ID && "is".equals(text)) {
        type = Jinja2TokenTypes.IS;
      }
      else if ((type == SYMBOL || type == SLASH || type == TokenType.BAD_CHARACTER) && OPERATORS.containsKey(text + next)) {
        type = OPERATORS.get(text + next);
        taken = 2;
      }
      else if ((type == SYMBOL || type == TokenType.BAD_CHARACTER) && OPERATORS.containsKey(text)) {
        type = OPERATORS.get(text);
      }
      myTypes.add(type);
      myStarts.add(starts.get(i));
      // A merged token ends where its last part ends; i then skips every part it took.
      myEnds.add(ends.get(i + taken - 1));
      i += taken;
    }
  }

  @Override
  public int getState() {
    // All tokens are computed in start, so each one reports state 0.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    // Past the last token the type is null, and start and end both sit at the range end.
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myIndex < myTypes.size() ? myStarts.get(myIndex) : myEnd;
  }

  @Override
  public int getTokenEnd() {
    return myIndex < myTypes.size() ? myEnds.get(myIndex) : myEnd;
  }

  @Override
  public void advance() {
    myIndex++;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }
}
