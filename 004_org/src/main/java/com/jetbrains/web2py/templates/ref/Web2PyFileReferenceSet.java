/*
 * Splits the path string of an extend or include tag into file references and controls where those
 * references resolve. Ranges are shifted past the tag keyword, and binding reuses the same
 * contexts as resolution. Completion is limited to directories, web2py templates and XML files,
 * excluding the file itself. Default contexts are the module's template folders, the file's own
 * directory and the nearest enclosing "views" directory.
 */
package com.jetbrains.web2py.templates.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.python.templateLanguages.TemplatesService;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileReferenceSet extends FileReferenceSet {
  public Web2PyFileReferenceSet(@NlsSafe String str, @NotNull PsiElement element) {
    // The start offset of 1 skips the opening quote of the string. Case sensitivity follows the
    // file system of the containing file.
    super(str, element, 1, null, element.getContainingFile().getViewProvider().getVirtualFile().isCaseSensitive());
  }

  public FileReference createFileReference(final TextRange range, final int index, @NlsSafe String text) {

    final PsiElement element = getElement();
    int shift = 0;
    // move the range past the tag keyword that precedes the file string
    if (element instanceof Web2PyExtendIncludeTag) {
      // For example, a segment range of (1,5) becomes (10,14) for an extend tag and (11,15) for an
      // include tag. Elements that are not such tags are not shifted.
      shift = ((Web2PyExtendIncludeTag)element).isExtend() ? 9 : 10;
    }
    return new FileReference(this, range.shiftRight(shift), index, text) {

      // Binding to a new target uses the same contexts as resolution, not contexts recomputed from
      // the current file.
      protected Collection<PsiFileSystemItem> getContextsForBindToElement(VirtualFile curVFile, Project project, FileReferenceHelper helper) {
        return getContexts();
      }
    };
  }

  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return new Condition<PsiFileSystemItem>() {
      public boolean value(PsiFileSystemItem element) {
        if (!(element instanceof PsiDirectory) &&
            !(element instanceof Web2PyFile) &&
            !(element instanceof XmlFile)) return false;
        // A candidate of an allowed type is still rejected when it is the file being edited, so a
        // template cannot complete to itself.
        return element != getElement().getContainingFile().getOriginalFile();
      }
    };
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    List<PsiFileSystemItem> result = new ArrayList<>();
    final PsiElement element = getElement();
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module != null) {
      final List<VirtualFile> files = TemplatesService.getInstance(module).getTemplateFolders();
      for (VirtualFile file : files) {
        final PsiDirectory dir = PsiManager.getInstance(module.getProject()).findDirectory(file);
        result.add(dir);
      }

      PsiFile file = element.getContainingFile().getOriginalFile();
      PsiDirectory parentDir = file.getContainingDirectory();
      if (parentDir != null) {
        // The file's own directory is always added. The loop then climbs toward the project base
        // directory and stops at the first directory named "views", adding it once. For example,
        // for views/default/index.html the contexts are the template folders, default and views.
        result.add(parentDir);
        while (parentDir != null && !module.getProject().getBaseDir().equals(parentDir.getVirtualFile())) {
          final String dirName = parentDir.getName();
          if (dirName.equals("views")) {
            if(!result.contains(parentDir))
              result.add(parentDir);
            break;
          }
          parentDir = parentDir.getParentDirectory();
        }
      }
    }
    // The list is empty when the element belongs to no module.
    return result;
  }
}
