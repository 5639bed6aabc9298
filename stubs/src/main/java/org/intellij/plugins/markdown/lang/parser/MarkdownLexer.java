// Stand-in for the IDE host's Markdown plug-in: the Markdown lexer, line by line: indentation, header marks, list
// bullets, HTML comment lines, table lines, brackets and text.
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownLexer extends LexerBase {
  private static final Pattern HEADER = Pattern.compile("#{1,6}(?=\\s|$)");
  private static final Pattern BULLET = Pattern.compile("[-+*](?=\\s|$)");
  private static final Pattern NUMBER = Pattern.compile("\\d{1,9}[.)](?=\\s|$)");

  private CharSequence myBuffer = "";
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    boolean inHtml = false;
    int lineStart = startOffset;
    while (lineStart < endOffset) {
      int lineEnd = lineStart;
      while (lineEnd < endOffset && buffer.charAt(lineEnd) != '\n') lineEnd++;
      inHtml = lexLine(lineStart, lineEnd, inHtml);
      if (lineEnd < endOffset) add(TokenType.WHITE_SPACE, lineEnd);
      lineStart = lineEnd + 1;
    }
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  /** Lexes one line; returns whether an HTML comment goes on after it. */
  private boolean lexLine(int start, int end, boolean inHtml) {
    int pos = start;
    while (pos < end && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
    if (pos > start) add(TokenType.WHITE_SPACE, start);
    if (pos == end) return inHtml;
    String rest = myBuffer.subSequence(pos, end).toString();
    // Only a line that begins with <!-- opens an HTML block here; the plug-in, which follows
    // CommonMark, also opens one at lines that begin with tags such as <div>.
    if (inHtml || rest.startsWith("<!--")) {
      add(MarkdownTokenTypes.HTML_BLOCK_CONTENT, pos);
      return !rest.contains("-->");
    }
    if (rest.startsWith("|")) {
      add(MarkdownTokenTypes.TABLE_ROW_TEXT, pos);
      return false;
    }
    Matcher header = HEADER.matcher(rest);
    Matcher bullet = BULLET.matcher(rest);
    Matcher number = NUMBER.matcher(rest);
    Matcher mark = header.lookingAt() ? header : bullet.lookingAt() ? bullet : number.lookingAt() ? number : null;
    if (mark != null) {
      add(mark == header ? MarkdownTokenTypes.ATX_HEADER : mark == bullet ? MarkdownTokenTypes.LIST_BULLET : MarkdownTokenTypes.LIST_NUMBER, pos);
      pos += mark.end();
    }
    lexInline(pos, end);
    return false;
  }

  private void lexInline(int pos, int end) {
    int last = end;
    while (last > pos && Character.isWhitespace(myBuffer.charAt(last - 1))) last--;
    while (pos < last) {
      char c = myBuffer.charAt(pos);
      if (c == '[' || c == ']') {
        add(c == '[' ? MarkdownTokenTypes.LBRACKET : MarkdownTokenTypes.RBRACKET, pos++);
      }
      else if (Character.isWhitespace(c)) {
        add(TokenType.WHITE_SPACE, pos);
        while (pos < last && Character.isWhitespace(myBuffer.charAt(pos))) pos++;
      }
      else {
        // Emphasis marks, backticks and code fences are all TEXT here, unlike the plug-in's lexer,
        // which gives them token types of their own.
        add(MarkdownTokenTypes.TEXT, pos);
        while (pos < last && "[]".indexOf(myBuffer.charAt(pos)) < 0 && !Character.isWhitespace(myBuffer.charAt(pos))) pos++;
      }
    }
    if (last < end) add(TokenType.WHITE_SPACE, last);
  }

  @Override public int getState() { return 0; }
  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }
  @Override public int getTokenStart() { return myStarts.get(myIndex); }
  @Override public int getTokenEnd() { return myStarts.get(myIndex + 1); }
  @Override public void advance() { myIndex++; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }
}
