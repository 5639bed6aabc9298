// Stand-in for the IDE host: the references of a file path, one a path segment; the first segment is looked up in
// the default contexts (by default the folder of the element's file), each next one in what the segment before found.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private FileReference[] myReferences;

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
  }

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive,
                          boolean endingSlashNotAllowed, com.intellij.openapi.fileTypes.FileType[] suitableFileTypes) {
    this(str, element, startInElement, provider, caseSensitive);
  }

  /** The file of the element. */
  protected com.intellij.psi.PsiFile getContainingFile() {
    return myElement.getContainingFile();
  }

  /** Whether the path begins with the separator. */
  public boolean isAbsolutePathReference() {
    return myPathString.startsWith(getSeparatorString());
  }

  /** What the path's segments are separated by. */
  public String getSeparatorString() {
    return "/";
  }

  /** Makes the references anew (after the separator or the path's roots changed). */
  protected void reparse() {
    myReferences = null;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public String getPathString() {
    return myPathString;
  }

  public boolean isCaseSensitive() {
    return myCaseSensitive;
  }

  /** Where the path's first segment is looked up: the folder of the element's file. */
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    List<PsiFileSystemItem> result = new ArrayList<>();
    PsiDirectory directory = myElement.getContainingFile() == null ? null : myElement.getContainingFile().getContainingDirectory();
    if (directory != null) result.add(directory);
    return result;
  }

  /** The reference of the segment at that range (in the element) and index. */
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text);
  }

  /** Which file system items completion offers (all). */
  protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
    return item -> true;
  }

  public FileReference[] getAllReferences() {
    if (myReferences == null) {
      List<FileReference> references = new ArrayList<>();
      String separator = getSeparatorString();
      int start = 0;
      for (int i = 0; i <= myPathString.length(); i++) {
        if (i == myPathString.length() || myPathString.startsWith(separator, i)) {
          if (i > start) {
            TextRange range = new TextRange(myStartInElement + start, myStartInElement + i);
            references.add(createFileReference(range, references.size(), myPathString.substring(start, i)));
          }
          start = i + separator.length();
          i = start - 1;
        }
      }
      myReferences = references.toArray(new FileReference[0]);
    }
    return myReferences;
  }
}
