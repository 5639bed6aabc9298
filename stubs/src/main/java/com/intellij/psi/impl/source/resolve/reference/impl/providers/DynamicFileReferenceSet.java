// Stand-in for the IDE host: the references of a relative file path, one a path segment, resolved from the
// folder of the file that holds the element.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.List;

public class DynamicFileReferenceSet {
  private final List<PsiReference> myReferences = new ArrayList<>();

  /**
   * The provider, caseSensitive and suitableFileTypes arguments are not read in this stub, unlike
   * the platform's set, which matches segment names by the case flag.
   */
  public DynamicFileReferenceSet(String text, PsiElement element, int offset, PsiReferenceProvider provider, boolean caseSensitive,
                                 FileType[] suitableFileTypes) {
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == '/') {
        if (i > start) myReferences.add(new FileReference(element, new TextRange(offset + start, offset + i), text.substring(0, i)));
        start = i + 1;
      }
    }
  }

  public PsiReference[] getAllReferences() {
    return myReferences.toArray(PsiReference.EMPTY_ARRAY);
  }

  public static class FileReference extends PsiReferenceBase<PsiElement> implements EmptyResolveMessageProvider {
    private final TextRange myRange;
    private final String myPath;

    public FileReference(PsiElement element, TextRange range, String path) {
      super(element);
      myRange = range;
      myPath = path;
    }

    @Override
    public TextRange getRangeInElement() {
      return myRange;
    }

    @Override
    public PsiElement resolve() {
      PsiFile file = myElement.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
      VirtualFile target = virtualFile == null ? null : virtualFile.getParent();
      for (String part : myPath.split("/")) {
        if (target == null) return null;
        if (part.isEmpty() || part.equals(".")) continue;
        target = part.equals("..") ? target.getParent() : target.findChild(part);
      }
      if (target == null) return null;
      return target.isDirectory() ? myElement.getManager().findDirectory(target) : myElement.getManager().findFile(target);
    }

    /**
     * Gives no completion variants in this stub, unlike the platform's file reference, which lists
     * the files and folders it can point to.
     */
    @Override
    public Object[] getVariants() {
      return new Object[0];
    }

    @Override
    public String getUnresolvedMessagePattern() {
      return "Cannot resolve file ''{0}''";
    }
  }
}
