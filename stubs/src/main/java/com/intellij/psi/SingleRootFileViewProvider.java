// Stand-in for the IDE host: a file parsed in one language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Language myLanguage;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, Language language) {
    myManager = manager;
    myFile = file;
    myLanguage = language;
  }

  /**
   * Ignores the flag and leaves the language null, so getPsi always gives null; the IDE takes the
   * language from the file's type.
   */
  public SingleRootFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, (Language)null);
  }

  @Override public PsiManager getManager() { return myManager; }
  @Override public VirtualFile getVirtualFile() { return myFile; }
  @Override public Language getBaseLanguage() { return myLanguage; }

  private PsiFile myPsi;

  /** The file parsed in the view's language by its registered parser definition (made once). */
  @Override
  public PsiFile getPsi(Language language) {
    if (language == null || language != myLanguage) return null;
    if (myPsi == null) {
      com.intellij.lang.ParserDefinition definition = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(language);
      if (definition != null) myPsi = definition.createFile(this);
    }
    return myPsi;
  }

  @Override
  public CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getDocument(myFile);
    return document == null ? "" : document.getText();
  }
}
