// Stand-in for the IDE host: a view of one file's text parsed in several languages (a template language and its data language), one PSI file each.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final Map<Language, PsiFile> myFiles = new HashMap<>();

  public MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile file, boolean eventSystemEnabled) {
    myManager = manager;
    myFile = file;
  }

  public abstract Set<Language> getLanguages();

  protected abstract PsiFile createFile(Language lang);

  protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

  @Override public PsiManager getManager() { return myManager; }
  @Override public VirtualFile getVirtualFile() { return myFile; }

  @Override
  public CharSequence getContents() {
    Document document = FileDocumentManager.getInstance().getDocument(myFile);
    return document == null ? "" : document.getText();
  }

  /**
   * The file of that language, made once; null for a language that is not one of the view's, or that no parser here
   * reads (HTML has none among the stand-ins).
   */
  @Override
  public synchronized PsiFile getPsi(Language language) {
    if (!getLanguages().contains(language)) return null;
    if (!myFiles.containsKey(language) && com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(language) == null) return null;
    return myFiles.computeIfAbsent(language, this::createFile);
  }
}
