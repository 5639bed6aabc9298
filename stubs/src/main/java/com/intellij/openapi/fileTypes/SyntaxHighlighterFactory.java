// Stand-in for the IDE host: finds the syntax highlighter of a language (com.intellij.lang.syntaxHighlighterFactory,
// whose implementation is a factory or the highlighter itself).
package com.intellij.openapi.fileTypes;

import com.intellij.idea.Registry;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);

  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    for (Registry.Entry entry : Registry.entries("com.intellij.lang.syntaxHighlighterFactory")) {
      if (!language.getID().equals(entry.attributes.getOrDefault("language", entry.attributes.get("key")))) continue;
      if (entry.instance instanceof SyntaxHighlighterFactory factory) return factory.getSyntaxHighlighter(project, file);
      if (entry.instance instanceof SyntaxHighlighter highlighter) return highlighter;
    }
    // When no entry matches the language ID, this stub returns null, whereas the IDE falls back to
    // a plain-text highlighter.
    return null;
  }

  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile file) {
    return fileType instanceof LanguageFileType ? getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file) : null;
  }
}
