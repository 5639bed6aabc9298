// Stand-in for the IDE host: one side's item (file or folder) in the directory diff.
package com.intellij.ide.diff;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * A directory-diff file or folder: subclasses supply path, name, size, timestamp, children and
 * content; the file type follows the name, and copy, delete and view components default to
 * nothing.
 */
public abstract class DiffElement<T> {
  public abstract String getPath();

  @NotNull
  public abstract String getName();

  public String getPresentablePath() {
    return getPath();
  }

  public abstract long getSize();

  public abstract long getTimeStamp();

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  public abstract boolean isContainer();

  public abstract DiffElement[] getChildren() throws IOException;

  @Nullable
  public abstract byte[] getContent() throws IOException;

  public abstract T getValue();

  public Charset getCharset() {
    return Charset.defaultCharset();
  }

  @Nullable
  public Icon getIcon() {
    return null;
  }

  @Nullable
  public JComponent getViewComponent(Project project, @Nullable DiffElement target, @NotNull Disposable parentDisposable) {
    return null;
  }

  @Nullable
  public JComponent getDiffComponent(DiffElement element, Project project, Window parentWindow, Disposable parentDisposable) {
    return null;
  }

  public void disposeViewComponent() {
  }

  public void disposeDiffComponent() {
  }

  @Nullable
  public DiffElement<?> copyTo(DiffElement container, String relativePath) {
    return null;
  }

  public boolean delete() {
    return false;
  }

  public boolean isOperationsEnabled() {
    return false;
  }

  public void refresh(boolean userInitiated) throws IOException {
  }
}
