// Stand-in for the IDE host: the reference of one segment of a file path; it resolves to the file or folder of that
// name in what the segment before resolved to (the set's default contexts for the first segment).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileReference implements PsiPolyVariantReference {
  private final FileReferenceSet myFileReferenceSet;
  private final TextRange myRange;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    myFileReferenceSet = fileReferenceSet;
    myRange = range;
    myIndex = index;
    myText = text;
  }

  public FileReferenceSet getFileReferenceSet() {
    return myFileReferenceSet;
  }

  public int getIndex() {
    return myIndex;
  }

  public String getText() {
    return myText;
  }

  /** Where this segment is looked up. */
  public Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.computeDefaultContexts();
    List<PsiFileSystemItem> contexts = new ArrayList<>();
    for (ResolveResult result : myFileReferenceSet.getAllReferences()[myIndex - 1].multiResolve(false)) {
      if (result.getElement() instanceof PsiFileSystemItem) contexts.add((PsiFileSystemItem)result.getElement());
    }
    return contexts;
  }

  /**
   * Names are looked up as given, whatever the set's case flag is, unlike the platform's file
   * reference, which matches by that flag.
   */
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      if (!(context instanceof PsiDirectory)) continue;
      PsiDirectory directory = (PsiDirectory)context;
      PsiElement found;
      if (".".equals(myText)) found = directory;
      else if ("..".equals(myText)) found = directory.getParentDirectory();
      else {
        PsiDirectory subdirectory = directory.findSubdirectory(myText);
        PsiFile file = subdirectory == null ? directory.findFile(myText) : null;
        found = subdirectory != null ? subdirectory : file;
      }
      if (found != null) result.add(new PsiElementResolveResult(found));
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public PsiElement getElement() {
    return myFileReferenceSet.getElement();
  }

  @Override
  public TextRange getRangeInElement() {
    return myRange;
  }

  @Override
  public String getCanonicalText() {
    return myText;
  }

  /**
   * The element is left unchanged in this stub, unlike the platform's file reference, which
   * rewrites its path segment to the new name.
   */
  @Override
  public PsiElement handleElementRename(String newElementName) {
    return getElement();
  }

  /**
   * The element is left unchanged in this stub, unlike the platform's file reference, which
   * rewrites the path to point at the given file.
   */
  @Override
  public PsiElement bindToElement(PsiElement element) {
    return getElement();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return element != null && element.equals(resolve());
  }

  /**
   * No completion variants in this stub, unlike the platform, which lists the contents of the
   * segment's contexts.
   */
  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
