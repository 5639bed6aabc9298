/*
 * Finds or creates Django template files under a given PSI directory, in two variants returned by
 * the static factories: one takes a bare file name, the other a slash-separated relative path
 * whose missing directories are created after one confirmation dialog. Callers can check a name
 * with isValid and test it with exists, then call createTemplate, which passes straight to the
 * variant's doCreateTemplate. Both variants end in findOrCreateFile, so a file that already exists
 * is returned rather than created again.
 */
package com.jetbrains.django.ui;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.jetbrains.django.lang.template.DjangoTemplateFileType;
import com.jetbrains.python.PythonStringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DjangoTemplateFileFactory {
  private static String dotExtension = "." + DjangoTemplateFileType.INSTANCE.getDefaultExtension();
  public abstract boolean isValid(@NotNull String name);
  public abstract PsiFile doCreateTemplate(@NotNull PsiDirectory root, @NotNull String name);
  abstract boolean exists(@NotNull PsiDirectory root, @NotNull String name);

  @Nullable
  public PsiFile createTemplate(@NotNull PsiDirectory root, @NotNull String name) {
    return doCreateTemplate(root, name);
  }

  private static class DjangoTemplateFileAcceptsRelativePath extends DjangoTemplateFileFactory {

    @Override
    public boolean isValid(@NotNull String name) {
      return PythonStringUtil.isPath(FileUtil.toSystemIndependentName(name));
    }

    @Override
    boolean exists(@NotNull PsiDirectory root, @NotNull String name) {
      return root.getVirtualFile().findFileByRelativePath(name)!= null;
    }

    @Override
    public PsiFile doCreateTemplate(@NotNull PsiDirectory root, @NotNull String name) {
      // Backslashes become '/' before splitting, so "a\b\t.html" gives [a, b, t.html]: every
      // component but the last names a directory, and the last names the file.
      List<String> paths = StringUtil.split(FileUtil.toSystemIndependentName(name), "/");
      String dirName = null;
      boolean askedToCreate = false;
      for (int i = 0, pathSize = paths.size(); i < pathSize; i++) {
        String path = paths.get(i);
        if (i < paths.size() - 1) {
          PsiDirectory childDir = root.findSubdirectory(path);
          if (childDir == null) {
            // Only the first missing directory triggers the dialog; once it is confirmed, any
            // later missing directories in the same path are created without asking again.
            if (!askedToCreate) {
              int result = Messages
                .showOkCancelDialog("Directory '" + path + "' doesn't exist in '" + FileUtil.toSystemDependentName(root.getVirtualFile().getPath()) +
                                    "'. Would you like to create it?", "Directory " +  path + " doesn't exist", Messages.getQuestionIcon());
              // Any answer other than OK (0) nulls root so that null is returned. Nothing has been
              // created yet at this point, because the dialog comes at the first missing
              // directory.
              if (result != 0) {
                root = null;
                break;
              }
              askedToCreate = true;
            }
            childDir = root.createSubdirectory(path);
          }
          root = childDir;
        }
        else {
          dirName = path;
        }
      }


      if (root != null) {
        return findOrCreateFile(root, dirName);
      }
      return null;
    }

  }

  /**
   * Returning an existing file of the same name lets repeated creation requests succeed instead of
   * colliding on a duplicate name.
   */
  private static PsiFile findOrCreateFile(PsiDirectory dir, String fileName) {
    PsiFile file = dir.findFile(fileName);
    return (file != null) ? file : dir.createFile(fileName);
  }

  private static class DjangoTemplateFileNameOnly extends DjangoTemplateFileFactory {

    @Override
    public boolean isValid(@NotNull String name) {
      return PathUtil.isValidFileName(name);
    }

    @Override
    public PsiFile doCreateTemplate(@NotNull PsiDirectory root, @NotNull String name) {
      return findOrCreateFile(root, name);
    }

    @Override
    boolean exists(@NotNull PsiDirectory root, @NotNull String name) {
      VirtualFile file = root.getVirtualFile().findChild(name);
      return file != null;
    }
  }

  public static DjangoTemplateFileFactory fileNameOnly() {
    return new DjangoTemplateFileNameOnly();
  }

  public static DjangoTemplateFileFactory acceptsRelativePath() {
    return new DjangoTemplateFileAcceptsRelativePath();
  }
}
