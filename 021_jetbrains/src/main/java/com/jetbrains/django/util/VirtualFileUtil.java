package com.jetbrains.django.util;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paths of virtual files.
 */
public class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /**
   * The folders under the folder (itself included) that hold HTML files (.html, .htm); a folder found is not searched
   * further, as its subfolders are its own templates'.
   */
  @NotNull
  public static java.util.List<VirtualFile> getHtmlFolders(@NotNull VirtualFile folder) {
    java.util.List<VirtualFile> folders = new java.util.ArrayList<>();
    for (VirtualFile child : folder.getChildren()) {
      if (!child.isDirectory() && ("html".equals(child.getExtension()) || "htm".equals(child.getExtension()))) {
        folders.add(folder);
        return folders;
      }
    }
    for (VirtualFile child : folder.getChildren()) {
      if (child.isDirectory()) folders.addAll(getHtmlFolders(child));
    }
    return folders;
  }

  /** The file at a local path, or null when there is none (or the path is empty). */
  @Nullable
  public static VirtualFile findFile(@Nullable String path) {
    if (path == null || path.trim().isEmpty()) return null;
    return LocalFileSystem.getInstance().findFileByPath(path.trim());
  }

  /** The path of the child under the folder, with "/" as separator ("sdk" and "dev_appserver.py" give "sdk/dev_appserver.py"). */
  @NotNull
  public static String buildSystemIndependentPath(@NotNull String folder, @NotNull String child) {
    String base = folder.replace('\\', '/');
    return base.isEmpty() || base.endsWith("/") ? base + child : base + "/" + child;
  }

  /** The path of the file under the ancestor ("mysite/settings.py"), "" for the ancestor itself, null when it is not under it. */
  @Nullable
  public static String getRelativePath(@Nullable VirtualFile ancestor, @NotNull VirtualFile file) {
    if (ancestor == null) return null;
    return getRelativePath(ancestor, file.getPath());
  }

  /** The same for a path ("/" as separator). */
  @Nullable
  public static String getRelativePath(@Nullable VirtualFile ancestor, @NotNull String path) {
    if (ancestor == null) return null;
    String base = ancestor.getPath();
    if (path.equals(base)) return "";
    if (!base.endsWith("/")) base += "/";
    return path.startsWith(base) ? path.substring(base.length()) : null;
  }
}
