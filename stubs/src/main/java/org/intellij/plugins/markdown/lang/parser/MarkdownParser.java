// Stand-in for the IDE host's Markdown plug-in: the block parser (ATX headers, bullet and numbered lists nested by
// indentation, paragraphs with their continuation lines, HTML comment blocks, tables) and the short reference links
// ([text]) inside paragraphs.
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.MarkdownElementTypes;
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes;

import java.util.ArrayDeque;
import java.util.Deque;

public class MarkdownParser implements PsiParser {
  private enum Kind { LIST, ITEM, PARAGRAPH, TABLE }

  private record Open(Kind kind, PsiBuilder.Marker marker, IElementType type, int indent) { }

  private PsiBuilder myBuilder;
  private CharSequence myText;
  private final Deque<Open> myOpen = new ArrayDeque<>();
  private int myLastEnd;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    myBuilder = builder;
    myText = builder.getOriginalText();
    myOpen.clear();
    myLastEnd = 0;
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      int offset = builder.getCurrentOffset();
      int lineStart = offset;
      while (lineStart > 0 && myText.charAt(lineStart - 1) != '\n') lineStart--;
      int indent = offset - lineStart;
      boolean newLine = lineStart >= myLastEnd;
      boolean blankBefore = newLine && newLines(myLastEnd, offset) > 1;
      if (!newLine && top() == Kind.PARAGRAPH) {
        line();
      }
      else if (type == MarkdownTokenTypes.LIST_BULLET || type == MarkdownTokenTypes.LIST_NUMBER) {
        closeWhile(o -> o.kind == Kind.PARAGRAPH || o.kind == Kind.TABLE || o.kind == Kind.ITEM && o.indent >= indent
                        || o.kind == Kind.LIST && o.indent > indent);
        IElementType listType = type == MarkdownTokenTypes.LIST_BULLET ? MarkdownElementTypes.UNORDERED_LIST : MarkdownElementTypes.ORDERED_LIST;
        if (top() != Kind.LIST || myOpen.peek().type != listType) {
          if (top() == Kind.LIST) close();
          myOpen.push(new Open(Kind.LIST, builder.mark(), listType, indent));
        }
        myOpen.push(new Open(Kind.ITEM, builder.mark(), MarkdownElementTypes.LIST_ITEM, indent));
        advance();
        if (!builder.eof() && lineStartOf(builder.getCurrentOffset()) < myLastEnd) {
          myOpen.push(new Open(Kind.PARAGRAPH, builder.mark(), MarkdownElementTypes.PARAGRAPH, indent));
          line();
        }
      }
      else if (type == MarkdownTokenTypes.ATX_HEADER) {
        closeWhile(o -> true);
        PsiBuilder.Marker header = builder.mark();
        int level = builder.getTokenText().length();
        advance();
        if (!builder.eof() && lineStartOf(builder.getCurrentOffset()) < myLastEnd) {
          PsiBuilder.Marker content = builder.mark();
          line();
          content.done(MarkdownElementTypes.PARAGRAPH);
        }
        header.done(headerType(level));
      }
      else if (type == MarkdownTokenTypes.HTML_BLOCK_CONTENT) {
        closeWhile(o -> true);
        PsiBuilder.Marker html = builder.mark();
        while (builder.getTokenType() == MarkdownTokenTypes.HTML_BLOCK_CONTENT) advance();
        html.done(MarkdownElementTypes.HTML_BLOCK);
      }
      else if (type == MarkdownTokenTypes.TABLE_ROW_TEXT) {
        closeWhile(o -> o.kind == Kind.PARAGRAPH || o.kind == Kind.TABLE && blankBefore || (o.kind == Kind.ITEM || o.kind == Kind.LIST) && indent <= o.indent);
        // A table opens at any row here, whether or not a separator row follows; a table that the
        // plug-in parses needs a delimiter row under its header line.
        if (top() != Kind.TABLE) myOpen.push(new Open(Kind.TABLE, builder.mark(), MarkdownElementTypes.TABLE, indent));
        PsiBuilder.Marker row = builder.mark();
        boolean separator = builder.getTokenText().matches("[|:\\-\\s]+");
        advance();
        row.done(separator ? MarkdownElementTypes.TABLE_SEPARATOR : MarkdownElementTypes.ROW);
      }
      else if (top() == Kind.PARAGRAPH && !blankBefore) {
        line();
      }
      else {
        closeWhile(o -> o.kind == Kind.PARAGRAPH || o.kind == Kind.TABLE || (o.kind == Kind.ITEM || o.kind == Kind.LIST) && indent <= o.indent);
        myOpen.push(new Open(Kind.PARAGRAPH, builder.mark(), MarkdownElementTypes.PARAGRAPH, indent));
        line();
      }
    }
    closeWhile(o -> true);
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static IElementType headerType(int level) {
    return switch (level) {
      case 1 -> MarkdownElementTypes.ATX_1;
      case 2 -> MarkdownElementTypes.ATX_2;
      case 3 -> MarkdownElementTypes.ATX_3;
      case 4 -> MarkdownElementTypes.ATX_4;
      case 5 -> MarkdownElementTypes.ATX_5;
      default -> MarkdownElementTypes.ATX_6;
    };
  }

  private Kind top() {
    return myOpen.isEmpty() ? null : myOpen.peek().kind;
  }

  private void close() {
    Open open = myOpen.pop();
    open.marker.done(open.type);
  }

  private void closeWhile(java.util.function.Predicate<Open> condition) {
    while (!myOpen.isEmpty() && condition.test(myOpen.peek())) close();
  }

  private int lineStartOf(int offset) {
    int lineStart = offset;
    while (lineStart > 0 && myText.charAt(lineStart - 1) != '\n') lineStart--;
    return lineStart;
  }

  private int newLines(int from, int to) {
    int count = 0;
    for (int i = from; i < to; i++) if (myText.charAt(i) == '\n') count++;
    return count;
  }

  private void advance() {
    myLastEnd = myBuilder.getCurrentOffset() + myBuilder.getTokenText().length();
    myBuilder.advanceLexer();
  }

  /** The rest of the current line: text, with each [text] on it as a short reference link. */
  private void line() {
    int lineStart = lineStartOf(myBuilder.getCurrentOffset());
    while (!myBuilder.eof() && lineStartOf(myBuilder.getCurrentOffset()) == lineStart) {
      if (myBuilder.getTokenType() == MarkdownTokenTypes.LBRACKET) {
        PsiBuilder.Marker link = myBuilder.mark();
        advance();
        while (!myBuilder.eof() && lineStartOf(myBuilder.getCurrentOffset()) == lineStart
               && myBuilder.getTokenType() != MarkdownTokenTypes.RBRACKET && myBuilder.getTokenType() != MarkdownTokenTypes.LBRACKET) {
          advance();
        }
        if (myBuilder.getTokenType() == MarkdownTokenTypes.RBRACKET && lineStartOf(myBuilder.getCurrentOffset()) == lineStart) {
          advance();
          link.done(MarkdownElementTypes.SHORT_REFERENCE_LINK);
        }
        else {
          link.drop();
        }
      }
      else {
        advance();
      }
    }
  }
}
