// Stand-in for the IDE host: makes PSI files from text.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiFileFactory {
  private final Project myProject;

  public PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return project.getService(PsiFileFactory.class);
  }

  public PsiFile createFileFromText(com.intellij.lang.Language language, CharSequence text) {
    return createFileFromText("dummy", language, text);
  }

  /**
   * Unlike the host, which parses the text in the language of the name's file type, this overload
   * always gives null.
   */
  public PsiFile createFileFromText(String name, String text) {
    return null;
  }

  /** A file of that name and text, not on disk, parsed in the language (by its registered parser definition). */
  public PsiFile createFileFromText(String name, com.intellij.lang.Language language, CharSequence text) {
    com.intellij.openapi.vfs.VirtualFile file = new com.intellij.testFramework.LightVirtualFile(name, text);
    return new SingleRootFileViewProvider(PsiManager.getInstance(myProject), file, language).getPsi(language);
  }

  public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text) {
    if (!(fileType instanceof com.intellij.openapi.fileTypes.LanguageFileType)) return null;
    return createFileFromText(name, ((com.intellij.openapi.fileTypes.LanguageFileType)fileType).getLanguage(), text);
  }

  /**
   * The host builds such a file; this gives null.
   */
  public PsiFile createFileFromText(String name, com.intellij.openapi.fileTypes.FileType fileType, CharSequence text, long modificationStamp,
                                    boolean physical, boolean markAsCopy) {
    return null;
  }
}
