/*
 * Builds file path references from a string the same way the base FileReferenceSet does, except
 * that absolute paths start at the local file system root. Both constructors pass their arguments
 * straight to the base class. Only the default contexts change; these are the directories in which
 * the first path segment is looked up.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RootFileReferenceSet extends FileReferenceSet {
  public RootFileReferenceSet(String str,
                              PsiElement element,
                              int startInElement,
                              PsiReferenceProvider provider,
                              boolean caseSensitive,
                              boolean endingSlashNotAllowed,
                              @Nullable FileType[] suitableFileTypes) {
    super(str, element, startInElement, provider, caseSensitive, endingSlashNotAllowed, suitableFileTypes);
  }

  public RootFileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
    super(str, element, startInElement, provider, caseSensitive);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile containingFile = getContainingFile();
    if (containingFile != null) {
      // Relative paths keep the base behaviour. Absolute paths also keep it in unit test mode, so
      // tests resolve against the base contexts and not the real disk root.
      if (!isAbsolutePathReference() || ApplicationManager.getApplication().isUnitTestMode()) {
        return super.computeDefaultContexts();
      } else {
        final VirtualFile vRoot = LocalFileSystem.getInstance().getRoot();
        // The disk root is turned into a PSI directory through the file's manager. If it has no
        // PSI directory, control falls through to the empty list.
        PsiDirectory dir = containingFile.getManager().findDirectory(vRoot);
        if (dir != null) {
          return Lists.<PsiFileSystemItem>newArrayList(dir);
        }
      }
    }
    // Reached when there is no containing file or the root directory was not found, so the first
    // segment has nowhere to be looked up.
    return Collections.emptyList();
  }

}
