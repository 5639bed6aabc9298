// Stand-in for the IDE host (the Python plug-in): the Python lexer the parser reads: Python's tokens, a (empty) statement
// break at the end of each logical line, and (empty) indents and dedents where the indentation of a line changes. A line
// break inside brackets or after a backslash goes on the statement; blank and comment-only lines change nothing.
package com.jetbrains.python.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PythonIndentingLexer extends LexerBase {
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  private static final Map<String, IElementType> OPERATORS = new HashMap<>();

  static {
    IElementType[] keywords = {PyTokenTypes.AND_KEYWORD, PyTokenTypes.AS_KEYWORD, PyTokenTypes.ASSERT_KEYWORD, PyTokenTypes.BREAK_KEYWORD,
      PyTokenTypes.CLASS_KEYWORD, PyTokenTypes.CONTINUE_KEYWORD, PyTokenTypes.DEF_KEYWORD, PyTokenTypes.DEL_KEYWORD, PyTokenTypes.ELIF_KEYWORD,
      PyTokenTypes.ELSE_KEYWORD, PyTokenTypes.EXCEPT_KEYWORD, PyTokenTypes.FINALLY_KEYWORD, PyTokenTypes.FOR_KEYWORD, PyTokenTypes.FROM_KEYWORD,
      PyTokenTypes.GLOBAL_KEYWORD, PyTokenTypes.IF_KEYWORD, PyTokenTypes.IMPORT_KEYWORD, PyTokenTypes.IN_KEYWORD, PyTokenTypes.IS_KEYWORD,
      PyTokenTypes.LAMBDA_KEYWORD, PyTokenTypes.NOT_KEYWORD, PyTokenTypes.OR_KEYWORD, PyTokenTypes.PASS_KEYWORD, PyTokenTypes.RAISE_KEYWORD,
      PyTokenTypes.RETURN_KEYWORD, PyTokenTypes.TRY_KEYWORD, PyTokenTypes.WITH_KEYWORD, PyTokenTypes.WHILE_KEYWORD, PyTokenTypes.YIELD_KEYWORD};
    for (IElementType keyword : keywords) {
      String name = keyword.toString();
      KEYWORDS.put(name.substring(0, name.length() - "_KEYWORD".length()).toLowerCase(), keyword);
    }
    Object[] operators = {"+", PyTokenTypes.PLUS, "-", PyTokenTypes.MINUS, "*", PyTokenTypes.MULT, "**", PyTokenTypes.EXP, "/", PyTokenTypes.DIV,
      "//", PyTokenTypes.FLOORDIV, "%", PyTokenTypes.PERC, "<<", PyTokenTypes.LTLT, ">>", PyTokenTypes.GTGT, "&", PyTokenTypes.AND,
      "|", PyTokenTypes.OR, "^", PyTokenTypes.XOR, "~", PyTokenTypes.TILDE, "<", PyTokenTypes.LT, ">", PyTokenTypes.GT, "<=", PyTokenTypes.LE,
      ">=", PyTokenTypes.GE, "==", PyTokenTypes.EQEQ, "!=", PyTokenTypes.NE, "<>", PyTokenTypes.NE_OLD, "(", PyTokenTypes.LPAR,
      ")", PyTokenTypes.RPAR, "[", PyTokenTypes.LBRACKET, "]", PyTokenTypes.RBRACKET, "{", PyTokenTypes.LBRACE, "}", PyTokenTypes.RBRACE,
      "@", PyTokenTypes.AT, ",", PyTokenTypes.COMMA, ":", PyTokenTypes.COLON, ".", PyTokenTypes.DOT, "`", PyTokenTypes.TICK, "=", PyTokenTypes.EQ,
      ";", PyTokenTypes.SEMICOLON, "->", PyTokenTypes.RARROW, ":=", PyTokenTypes.COLONEQ, "+=", PyTokenTypes.PLUSEQ, "-=", PyTokenTypes.MINUSEQ,
      "*=", PyTokenTypes.MULTEQ, "/=", PyTokenTypes.DIVEQ, "//=", PyTokenTypes.FLOORDIVEQ, "%=", PyTokenTypes.PERCEQ, "**=", PyTokenTypes.EXPEQ,
      "&=", PyTokenTypes.ANDEQ, "|=", PyTokenTypes.OREQ, "^=", PyTokenTypes.XOREQ, "<<=", PyTokenTypes.LTLTEQ, ">>=", PyTokenTypes.GTGTEQ};
    for (int i = 0; i < operators.length; i += 2) OPERATORS.put((String)operators[i], (IElementType)operators[i + 1]);
  }

  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<int[]> myRanges = new ArrayList<>();
  private CharSequence myBuffer = "";
  private int myBufferEnd;
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myBufferEnd = endOffset;
    myTypes.clear();
    myRanges.clear();
    myIndex = 0;
    List<Integer> indents = new ArrayList<>();
    indents.add(0);
    int depth = 0;
    boolean lineHasCode = false;
    boolean atLineStart = true;
    int i = startOffset;
    while (i < endOffset) {
      char c = buffer.charAt(i);
      if (c == ' ' || c == '\t' || c == '\f') {
        int end = i;
        while (end < endOffset && (buffer.charAt(end) == ' ' || buffer.charAt(end) == '\t' || buffer.charAt(end) == '\f')) end++;
        add(c == '\f' ? PyTokenTypes.FORMFEED : c == '\t' ? PyTokenTypes.TAB : PyTokenTypes.SPACE, i, end);
        i = end;
        continue;
      }
      if (c == '\n' || c == '\r') {
        int end = c == '\r' && i + 1 < endOffset && buffer.charAt(i + 1) == '\n' ? i + 2 : i + 1;
        if (lineHasCode && depth == 0) {
          add(PyTokenTypes.STATEMENT_BREAK, i, i);
          lineHasCode = false;
        }
        add(PyTokenTypes.LINE_BREAK, i, end);
        if (depth == 0) atLineStart = true;
        i = end;
        continue;
      }
      if (c == '#') {
        int end = i;
        while (end < endOffset && buffer.charAt(end) != '\n' && buffer.charAt(end) != '\r') end++;
        add(PyTokenTypes.END_OF_LINE_COMMENT, i, end);
        i = end;
        continue;
      }
      if (c == '\\' && i + 1 < endOffset && (buffer.charAt(i + 1) == '\n' || buffer.charAt(i + 1) == '\r')) {
        int end = buffer.charAt(i + 1) == '\r' && i + 2 < endOffset && buffer.charAt(i + 2) == '\n' ? i + 3 : i + 2;
        add(PyTokenTypes.SPACE, i, end);
        i = end;
        continue;
      }
      if (atLineStart) {
        // the first token of a logical line: its indentation against the open blocks
        int indent = indentOf(buffer, i);
        if (indent > indents.get(indents.size() - 1)) {
          indents.add(indent);
          add(PyTokenTypes.INDENT, i, i);
        }
        else {
          while (indent < indents.get(indents.size() - 1)) {
            indents.remove(indents.size() - 1);
            add(PyTokenTypes.DEDENT, i, i);
          }
          if (indent > indents.get(indents.size() - 1)) add(PyTokenTypes.INCONSISTENT_DEDENT, i, i);
        }
        atLineStart = false;
      }
      lineHasCode = true;
      int end = lexToken(buffer, i, endOffset);
      IElementType type = myLastType;
      if (type == PyTokenTypes.LPAR || type == PyTokenTypes.LBRACKET || type == PyTokenTypes.LBRACE) depth++;
      else if ((type == PyTokenTypes.RPAR || type == PyTokenTypes.RBRACKET || type == PyTokenTypes.RBRACE) && depth > 0) depth--;
      add(type, i, end);
      i = end;
    }
    if (lineHasCode) add(PyTokenTypes.STATEMENT_BREAK, endOffset, endOffset);
    for (int k = 1; k < indents.size(); k++) add(PyTokenTypes.DEDENT, endOffset, endOffset);
  }

  private IElementType myLastType;

  /** One token from offset i: its end; its type in myLastType. */
  private int lexToken(CharSequence buffer, int i, int endOffset) {
    char c = buffer.charAt(i);
    if (Character.isLetter(c) || c == '_') {
      int end = i;
      while (end < endOffset && (Character.isLetterOrDigit(buffer.charAt(end)) || buffer.charAt(end) == '_')) end++;
      String word = buffer.subSequence(i, end).toString();
      // Any prefix, f included, gives one plain string token here, unlike the plug-in's lexer,
      // which splits an f-string into start, text and end tokens around its expressions.
      if (end < endOffset && word.length() <= 3 && word.toLowerCase().matches("[rubf]+") &&
          (buffer.charAt(end) == '\'' || buffer.charAt(end) == '"')) {
        return lexString(buffer, i, end, endOffset);
      }
      IElementType keyword = KEYWORDS.get(word);
      myLastType = keyword != null ? keyword : PyTokenTypes.IDENTIFIER;
      return end;
    }
    if (Character.isDigit(c) || c == '.' && i + 1 < endOffset && Character.isDigit(buffer.charAt(i + 1))) {
      int end = i;
      boolean isFloat = false;
      if (c == '0' && i + 1 < endOffset && "xXoObB".indexOf(buffer.charAt(i + 1)) >= 0) {
        end = i + 2;
        while (end < endOffset && (Character.isLetterOrDigit(buffer.charAt(end)) || buffer.charAt(end) == '_')) end++;
      }
      else {
        while (end < endOffset) {
          char d = buffer.charAt(end);
          if (Character.isDigit(d) || d == '_') end++;
          else if (d == '.' && !isFloat) { isFloat = true; end++; }
          else if ((d == 'e' || d == 'E') && end + 1 < endOffset) {
            isFloat = true;
            end++;
            if (buffer.charAt(end) == '+' || buffer.charAt(end) == '-') end++;
          }
          else break;
        }
        while (end < endOffset && "lLjJuU".indexOf(buffer.charAt(end)) >= 0) end++;
      }
      myLastType = isFloat ? PyTokenTypes.FLOAT_LITERAL : PyTokenTypes.INTEGER_LITERAL;
      return end;
    }
    if (c == '\'' || c == '"') return lexString(buffer, i, i, endOffset);
    for (int length = 3; length >= 1; length--) {
      if (i + length <= endOffset) {
        IElementType operator = OPERATORS.get(buffer.subSequence(i, i + length).toString());
        if (operator != null) {
          myLastType = operator;
          return i + length;
        }
      }
    }
    myLastType = PyTokenTypes.BAD_CHARACTER;
    return i + 1;
  }

  /** A string literal from i whose quote stands at quoteStart (after its prefix). */
  private int lexString(CharSequence buffer, int i, int quoteStart, int endOffset) {
    char quote = buffer.charAt(quoteStart);
    boolean triple = quoteStart + 2 < endOffset && buffer.charAt(quoteStart + 1) == quote && buffer.charAt(quoteStart + 2) == quote;
    int end = quoteStart + (triple ? 3 : 1);
    while (end < endOffset) {
      char d = buffer.charAt(end);
      if (d == '\\' && end + 1 < endOffset) {
        end += 2;
        continue;
      }
      if (!triple && (d == '\n' || d == '\r')) break;
      if (d == quote) {
        if (!triple) {
          end++;
          break;
        }
        if (end + 2 < endOffset && buffer.charAt(end + 1) == quote && buffer.charAt(end + 2) == quote) {
          end += 3;
          break;
        }
      }
      end++;
    }
    myLastType = triple ? PyTokenTypes.TRIPLE_QUOTED_STRING : PyTokenTypes.SINGLE_QUOTED_STRING;
    return Math.min(end, endOffset);
  }

  private static int indentOf(CharSequence buffer, int tokenStart) {
    int lineStart = tokenStart;
    while (lineStart > 0 && buffer.charAt(lineStart - 1) != '\n' && buffer.charAt(lineStart - 1) != '\r') lineStart--;
    int indent = 0;
    for (int k = lineStart; k < tokenStart; k++) {
      indent = buffer.charAt(k) == '\t' ? (indent / 8 + 1) * 8 : indent + 1;
    }
    return indent;
  }

  private void add(IElementType type, int start, int end) {
    myTypes.add(type);
    myRanges.add(new int[]{start, end});
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    return myIndex < myRanges.size() ? myRanges.get(myIndex)[0] : myBufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return myIndex < myRanges.size() ? myRanges.get(myIndex)[1] : myBufferEnd;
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
    return myBufferEnd;
  }
}
