/*
 * Lexes the whole range eagerly in start(): the flex lexer runs once, and its tokens, together
 * with extra empty-range tokens for Python structure, are stored in two parallel lists. The
 * LexerBase methods then only walk those lists by index, so nothing is computed after start().
 */
package com.jetbrains.mako.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The lexer the parser reads: the Mako tokens, where the Python lines of a "<% ... %>" block are told apart by
 * (empty) statement breaks and their indentation by indents and dedents, as the Python parser expects. A line break
 * inside brackets goes on the statement. The block's first code line sets its base indentation.
 */
public class MakoIndentingLexer extends LexerBase {
  /**
   * Bracket depth is counted with these sets; while it is above zero, line breaks neither end a
   * statement nor measure indentation.
   */
  private static final TokenSet OPENING = TokenSet.create(PyTokenTypes.LPAR, PyTokenTypes.LBRACKET, PyTokenTypes.LBRACE);
  private static final TokenSet CLOSING = TokenSet.create(PyTokenTypes.RPAR, PyTokenTypes.RBRACKET, PyTokenTypes.RBRACE);

  private final MakoFlexLexer myFlexLexer = new MakoFlexLexer();
  private final List<IElementType> myTypes = new ArrayList<>();
  /**
   * Entry i here pairs with entry i of myTypes as {start, end}; the added structure tokens have
   * start equal to end.
   */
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
    // initialState reaches only the flex lexer; the block state below always starts fresh.
    myFlexLexer.start(buffer, startOffset, endOffset, initialState);

    boolean inCode = false;
    boolean lineHasCode = false;
    boolean atLineStart = false;
    int depth = 0;
    List<Integer> indents = new ArrayList<>();
    IElementType previous = null;
    for (IElementType type; (type = myFlexLexer.getTokenType()) != null; myFlexLexer.advance()) {
      int start = myFlexLexer.getTokenStart(), end = myFlexLexer.getTokenEnd();
      // Each block starts with a clean indentation stack and depth, so one block's levels never
      // leak into the next.
      if (type == MakoTokenTypes.MAKO_TAG_START) {
        inCode = true;
        lineHasCode = false;
        atLineStart = false;
        depth = 0;
        indents.clear();
      }
      else if (inCode && previous == MakoTokenTypes.MAKO_TAG_START && type == MakoTokenTypes.MAKO_TAG_NAME) {
        // A tag name right after the tag start marks a named tag, whose contents get no breaks or
        // indents.
        inCode = false;
      }
      else if (inCode && type == MakoTokenTypes.MAKO_TAG_END) {
        if (lineHasCode) add(PyTokenTypes.STATEMENT_BREAK, start, start);
        // indents[0] is the base, so each level above it is closed: [0, 4, 8] gives two DEDENTs
        // before the tag end.
        for (int i = 1; i < indents.size(); i++) add(PyTokenTypes.DEDENT, start, start);
        inCode = false;
      }
      else if (inCode && type == PyTokenTypes.LINE_BREAK && depth == 0) {
        // Blank lines add no break because lineHasCode is still false.
        if (lineHasCode) add(PyTokenTypes.STATEMENT_BREAK, start, start);
        lineHasCode = false;
        atLineStart = true;
      }
      else if (inCode && type != PyTokenTypes.SPACE && type != PyTokenTypes.LINE_BREAK && type != MakoTokenTypes.COMMENT &&
               type != MakoTokenTypes.PYTHON_CODE) {
        if (!lineHasCode && depth == 0) {
          int indent = indentOf(start);
          // The first code token sets the base without an INDENT, even when it is not at a line
          // start.
          if (indents.isEmpty()) {
            indents.add(indent);
          }
          else if (atLineStart && indent > indents.get(indents.size() - 1)) {
            indents.add(indent);
            add(PyTokenTypes.INDENT, start, start);
          }
          else if (atLineStart) {
            // Levels are popped down to the new indent but never below the base; [0, 4, 8] with
            // indent 4 gives one DEDENT.
            while (indents.size() > 1 && indent < indents.get(indents.size() - 1)) {
              indents.remove(indents.size() - 1);
              add(PyTokenTypes.DEDENT, start, start);
            }
            // Landing between levels, e.g. indent 2 with [0, 4], gives a DEDENT and then
            // INCONSISTENT_DEDENT.
            if (indent != indents.get(indents.size() - 1)) add(PyTokenTypes.INCONSISTENT_DEDENT, start, start);
          }
        }
        lineHasCode = true;
        atLineStart = false;
        if (OPENING.contains(type)) depth++;
        // The clamp keeps a stray closing bracket from driving depth below zero.
        if (CLOSING.contains(type)) depth = Math.max(0, depth - 1);
      }
      // The real token is always added after any structure tokens made for it, so those come first
      // at its start offset.
      add(type, start, end);
      previous = type;
    }
  }

  /** The width of the white space before the offset on its line. */
  private int indentOf(int offset) {
    int lineStart = offset;
    while (lineStart > 0 && myBuffer.charAt(lineStart - 1) != '\n') lineStart--;
    return offset - lineStart;
  }

  private void add(IElementType type, int start, int end) {
    myTypes.add(type);
    myRanges.add(new int[]{start, end});
  }

  @Override
  public int getState() {
    // Every position reports state 0.
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myIndex < myTypes.size() ? myTypes.get(myIndex) : null;
  }

  @Override
  public int getTokenStart() {
    // Past the last token, start and end both sit at the buffer end, and the token type is null.
    return myIndex < myTypes.size() ? myRanges.get(myIndex)[0] : myBufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return myIndex < myTypes.size() ? myRanges.get(myIndex)[1] : myBufferEnd;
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
