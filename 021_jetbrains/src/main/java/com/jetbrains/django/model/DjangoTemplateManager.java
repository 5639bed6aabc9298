package com.jetbrains.django.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyLiteralExpression;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Django templates of a module: where the template folders named in the settings are.
 */
public class DjangoTemplateManager {
  private DjangoTemplateManager() {
  }

  public static DjangoTemplateManager getInstance(@NotNull Module module) {
    return new DjangoTemplateManager();
  }

  /**
   * The template names in the views and urls files that name the template (found by 005's TemplateManager), only
   * those of the given class when one is given.
   */
  @NotNull
  public static Set<NavigatablePsiElement> getTemplateReferences(@NotNull PsiFile template,
                                                                 @Nullable Class<? extends PsiElement> aClass,
                                                                 @Nullable TypeEvalContext context) {
    final Set<NavigatablePsiElement> result = new LinkedHashSet<>();
    for (PyLiteralExpression literal : TemplateManager.getReferences(template)) {
      if (literal instanceof NavigatablePsiElement && (aClass == null || aClass.isInstance(literal))) {
        result.add((NavigatablePsiElement)literal);
      }
    }
    return result;
  }

  /**
   * The file or folder a path from the settings names: an absolute path as it is, a relative one
   * from the folder of the settings file.
   */
  @Nullable
  public VirtualFile resolveVirtualFile(@NotNull String path, @Nullable PyFile settingsFile) {
    final String systemIndependentPath = FileUtil.toSystemIndependentName(path);
    if (new File(systemIndependentPath).isAbsolute()) {
      return LocalFileSystem.getInstance().findFileByPath(systemIndependentPath);
    }
    final VirtualFile settings = settingsFile != null ? settingsFile.getVirtualFile() : null;
    final VirtualFile settingsDir = settings != null ? settings.getParent() : null;
    return settingsDir != null ? settingsDir.findFileByRelativePath(systemIndependentPath) : null;
  }
}
