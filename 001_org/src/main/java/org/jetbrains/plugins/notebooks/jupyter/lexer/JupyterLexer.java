package org.jetbrains.plugins.notebooks.jupyter.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes;

/**
 * Splits a notebook's cell text into lines: a line that starts with "#%%" is a cell marker (with its line break;
 * "#%% md" and "#%% raw" mark markdown and raw cells, any other "#%%" line a code cell), a "%%" line right after a
 * code marker is the cell magic, and every other line is ANY text followed by its NEWLINE.
 */
public class JupyterLexer implements FlexLexer {
  private static final String MARKER = "#%%";

  private CharSequence myBuffer = "";
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;
  private IElementType myLastToken;

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
    myLastToken = null;
  }

  @Override
  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    IElementType token = nextToken();
    myLastToken = token;
    return token;
  }

  private IElementType nextToken() {
    if (myBuffer.charAt(myStart) == '\n') {
      myEnd = myStart + 1;
      return JupyterTypes.NEWLINE;
    }
    int lineEnd = myStart;
    while (lineEnd < myBufferEnd && myBuffer.charAt(lineEnd) != '\n') lineEnd++;
    boolean lineStart = myStart == 0 || myBuffer.charAt(myStart - 1) == '\n';
    String line = myBuffer.subSequence(myStart, lineEnd).toString();
    if (lineStart && line.startsWith(MARKER)) {
      myEnd = lineEnd < myBufferEnd ? lineEnd + 1 : lineEnd;
      String kind = line.substring(MARKER.length()).trim();
      if (kind.equals("md")) return JupyterTypes.MARKDOWN_MARKER;
      if (kind.equals("raw")) return JupyterTypes.RAW_MARKER;
      return JupyterTypes.CODE_MARKER;
    }
    myEnd = lineEnd;
    if (myLastToken == JupyterTypes.CODE_MARKER && line.startsWith("%%")) return JupyterTypes.MAGIC;
    return JupyterTypes.ANY;
  }
}
