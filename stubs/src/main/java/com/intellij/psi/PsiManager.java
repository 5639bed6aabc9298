// Stand-in for the IDE host: gives the parsed file of a virtual file: parsed in its file type's language where one is
// registered with a parser definition, else a plain-text file over it.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PsiManager {
  private final Project myProject;

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    return project.getService(PsiManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() {
    return () -> 0;
  }

  /** The view of the file: the languages of its PSI, or null when it has none. */
  public FileViewProvider findViewProvider(VirtualFile file) {
    PsiFile psi = findFile(file);
    return psi == null ? null : psi.getViewProvider();
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || !file.isValid() || file.isDirectory()) return null;
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(file);
    if (type instanceof LanguageFileType) {
      com.intellij.lang.Language language = ((LanguageFileType)type).getLanguage();
      // a language whose files are views in several languages registers the factory of its views
      for (com.intellij.idea.Registry.Entry entry : com.intellij.idea.Registry.entries("com.intellij.lang.fileViewProviderFactory")) {
        if (entry.instance instanceof FileViewProviderFactory factory && language.getID().equals(entry.attributes.get("language"))) {
          FileViewProvider provider = factory.createFileViewProvider(file, language, this, true);
          PsiFile psi = provider.getPsi(provider.getBaseLanguage());
          if (psi != null) return parsed(file, psi);
        }
      }
      PsiFile psi = new SingleRootFileViewProvider(this, file, language).getPsi(language);
      if (psi != null) return parsed(file, psi);
    }
    // the host's Python plug-in reads Python files itself
    if (type instanceof com.jetbrains.python.PythonFileType) return new com.jetbrains.python.psi.impl.PyFileImpl(this, file);
    // the host's YAML plug-in gives .yaml and .yml files as YAML files
    if ("yaml".equals(file.getExtension()) || "yml".equals(file.getExtension())) return new org.jetbrains.yaml.psi.impl.YAMLFileImpl(myProject, file);
    return new PlainFile(myProject, file);
  }

  /** The file parsed from its document, known to the document's commits. */
  private PsiFile parsed(VirtualFile file, PsiFile psi) {
    com.intellij.openapi.editor.Document document = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
    if (document != null) PsiDocumentManager.getInstance(myProject).parsed(document, psi);
    return psi;
  }

  /** A file read as its plain text. */
  public static class PlainFile implements PsiFile {
    private final Project myProject;
    private final VirtualFile myFile;

    public PlainFile(Project project, VirtualFile file) {
      myProject = project;
      myFile = file;
    }

    @Override public VirtualFile getVirtualFile() { return myFile; }
    @Override public String getName() { return myFile.getName(); }
    @Override public Project getProject() { return myProject; }
    @Override public PsiFile getContainingFile() { return this; }
    @Override public void navigate(boolean requestFocus) { }
    @Override public boolean canNavigate() { return true; }
    @Override public boolean canNavigateToSource() { return true; }

    @Override
    public String getText() {
      try {
        return new String(myFile.contentsToByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return "";
      }
    }
  }

  public com.intellij.psi.search.PsiSearchHelper getSearchHelper() {
    return new com.intellij.psi.search.PsiSearchHelper();
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    if (file == null || !file.isValid() || !file.isDirectory()) return null;
    return new PsiDirectory(this, file);
  }
}
