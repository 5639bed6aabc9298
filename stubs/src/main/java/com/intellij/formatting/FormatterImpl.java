// Stand-in for the IDE host: the formatter. It walks the leaf blocks of a model in order; between two leaves it
// puts the white space that their nearest common block's spacing asks for (keeping what is there where no spacing
// is given or it is read-only), with line breaks indented by the blocks' indents. Alignment and wrapping are not done.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public final class FormatterImpl {
  private FormatterImpl() {
  }

  /** Formats the model's text with the indent size; gives the new text. */
  public static String format(FormattingModel model, int indentSize) {
    List<List<Block>> paths = new ArrayList<>();
    collect(model.getRootBlock(), new ArrayList<>(), paths);
    Document document = model.getDocumentModel().getDocument();
    String text = document.getText();
    List<Object[]> changes = new ArrayList<>();
    for (int i = 1; i < paths.size(); i++) {
      List<Block> left = paths.get(i - 1);
      List<Block> right = paths.get(i);
      int common = 0;
      while (common < left.size() - 1 && common < right.size() - 1 && left.get(common + 1) == right.get(common + 1)) common++;
      Block parent = left.get(common);
      Spacing spacing = parent.getSpacing(left.get(common + 1), right.get(common + 1));
      TextRange gap = new TextRange(last(left).getTextRange().getEndOffset(), last(right).getTextRange().getStartOffset());
      String old = gap.substring(text);
      if (spacing == null || spacing.myReadOnly || !old.isBlank()) continue;
      int lineFeeds = (int)old.chars().filter(c -> c == '\n').count();
      int newLineFeeds = spacing.myKeepLineBreaks && lineFeeds > 0 ? Math.max(spacing.myMinLineFeeds, Math.min(lineFeeds, spacing.myKeepBlankLines + 1))
                                                                    : spacing.myMinLineFeeds;
      String whiteSpace;
      if (newLineFeeds > 0) {
        whiteSpace = "\n".repeat(newLineFeeds) + " ".repeat(indent(right, common + 1, indentSize));
      }
      else {
        int spaces = old.length();
        whiteSpace = " ".repeat(Math.max(spacing.myMinSpaces, Math.min(spacing.myMaxSpaces, spaces)));
      }
      if (!whiteSpace.equals(old)) changes.add(new Object[]{gap, whiteSpace});
    }
    for (int i = changes.size() - 1; i >= 0; i--) model.replaceWhiteSpace((TextRange)changes.get(i)[0], (String)changes.get(i)[1]);
    model.commitChanges();
    return document.getText();
  }

  /** The indent of the line a leaf starts: the normal indents of the blocks above the one that starts with it. */
  private static int indent(List<Block> path, int from, int indentSize) {
    int indent = 0;
    for (int i = 1; i < from; i++) {
      Indent blockIndent = path.get(i).getIndent();
      if (blockIndent != null && blockIndent.myNormal) indent += indentSize;
    }
    Indent own = path.get(from).getIndent();
    if (own != null && own.myNormal) indent += indentSize;
    return indent;
  }

  private static Block last(List<Block> path) {
    return path.get(path.size() - 1);
  }

  private static void collect(Block block, List<Block> path, List<List<Block>> paths) {
    path.add(block);
    List<Block> children = block.getSubBlocks();
    if (children.isEmpty()) paths.add(new ArrayList<>(path));
    else for (Block child : children) collect(child, path, paths);
    path.remove(path.size() - 1);
  }
}
