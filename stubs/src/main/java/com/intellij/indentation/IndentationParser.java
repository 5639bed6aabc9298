// Stand-in for the IDE host: parses a language whose blocks are made by indentation. Each line becomes a block
// that holds the lines indented deeper than it, up to the next line indented as far or less.
package com.intellij.indentation;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds nested block markers from each line's leading indent, a tab counting eight columns; blank
 * lines start no block, and a line closes every open block indented as far or deeper.
 */
public class IndentationParser implements PsiParser {
  private final IElementType myBlockElementType;
  private final IElementType myEolTokenType;
  private final IElementType myIndentTokenType;

  public IndentationParser(IElementType blockElementType, IElementType eolTokenType, IElementType indentTokenType) {
    myBlockElementType = blockElementType;
    myEolTokenType = eolTokenType;
    myIndentTokenType = indentTokenType;
  }

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    Deque<PsiBuilder.Marker> blocks = new ArrayDeque<>();
    Deque<Integer> indents = new ArrayDeque<>();
    while (!builder.eof()) {
      PsiBuilder.Marker lineStart = builder.mark();
      int indent = 0;
      if (builder.getTokenType() == myIndentTokenType) {
        indent = builder.getTokenText().replace("\t", "        ").length();
        builder.advanceLexer();
      }
      if (builder.eof() || builder.getTokenType() == myEolTokenType) {
        lineStart.drop();
        if (!builder.eof()) builder.advanceLexer();
        continue;
      }
      lineStart.rollbackTo();
      while (!indents.isEmpty() && indent <= indents.peek()) {
        blocks.pop().done(myBlockElementType);
        indents.pop();
      }
      blocks.push(builder.mark());
      indents.push(indent);
      while (!builder.eof() && builder.getTokenType() != myEolTokenType) builder.advanceLexer();
      if (!builder.eof()) builder.advanceLexer();
    }
    while (!blocks.isEmpty()) blocks.pop().done(myBlockElementType);
    file.done(root);
    return builder.getTreeBuilt();
  }
}
