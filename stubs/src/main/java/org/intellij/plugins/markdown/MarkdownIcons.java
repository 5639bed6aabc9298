// Stand-in for the IDE host's Markdown plug-in: its icons (blank placeholders).
package org.intellij.plugins.markdown;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class MarkdownIcons {
  public static final Icon MarkdownPlugin = IconLoader.getIcon("/icons/markdown.svg", MarkdownIcons.class);
}
