// Stand-in for the IDE's Markdown plug-in: the HTML of a Markdown preview, handed on to commonmark.
package org.intellij.plugins.markdown.ui.preview.html;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public final class MarkdownUtil {
  private MarkdownUtil() {
  }

  /** The text rendered as HTML; the file and project (for links relative to them) are not used here. */
  public static String generateMarkdownHtml(VirtualFile file, String text, Project project) {
    return HtmlRenderer.builder().build().render(Parser.builder().build().parse(text));
  }
}
