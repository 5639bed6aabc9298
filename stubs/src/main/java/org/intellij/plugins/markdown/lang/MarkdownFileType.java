// Stand-in for the IDE host's Markdown plug-in: the .md file type.
package org.intellij.plugins.markdown.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import org.intellij.plugins.markdown.MarkdownIcons;

import javax.swing.Icon;

public class MarkdownFileType extends LanguageFileType {
  public static final MarkdownFileType INSTANCE = new MarkdownFileType();

  private MarkdownFileType() {
    super(MarkdownLanguage.INSTANCE);
  }

  @Override public String getName() { return "Markdown"; }
  @Override public String getDescription() { return "Markdown"; }
  @Override public String getDefaultExtension() { return "md"; }
  @Override public Icon getIcon() { return MarkdownIcons.MarkdownPlugin; }
}
