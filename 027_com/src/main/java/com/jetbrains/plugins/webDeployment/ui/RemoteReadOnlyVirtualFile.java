/*
 * Presents bytes already fetched from a remote file as an IntelliJ VirtualFile that can be read
 * but never written or refreshed. Name and path are copied from the commons-vfs FileObject at
 * construction, so the object keeps no link to the remote file and does not reflect later changes
 * there. It has no parent or children, zero timestamps and always reports itself valid. It belongs
 * to a private file system that resolves no path back to a file.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.vfs.DeprecatedVirtualFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteReadOnlyVirtualFile extends VirtualFile {
  private final String myName;
  private final String myPath;
  /**
   * Held as passed in, without a copy; contentsToByteArray hands out this same array.
   */
  private final byte[] myContent;
  private final boolean myIsDirectory;

  public RemoteReadOnlyVirtualFile(final FileObject file, byte[] content, boolean isDirectory, @NotNull Charset charset) {
    myName = file.getName().getBaseName();
    myPath = file.getName().getPath();
    myContent = content;
    myIsDirectory = isDirectory;
    // Sets the charset used when the content is decoded as text.
    setCharset(charset);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public VirtualFileSystem getFileSystem() {
    return RemoteVirtualFileSystem.INSTANCE;
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public boolean isWritable() {
    return false;
  }

  public boolean isDirectory() {
    return myIsDirectory;
  }

  public boolean isValid() {
    return true;
  }

  @Nullable
  public VirtualFile getParent() {
    return null;
  }

  public VirtualFile[] getChildren() {
    return VirtualFile.EMPTY_ARRAY;
  }

  @NotNull
  public OutputStream getOutputStream(Object requestor, final long newModificationStamp, final long newTimeStamp) {
    // Writes are refused, matching isWritable returning false.
    throw new UnsupportedOperationException("getOutputStream is not implemented in : " + getClass());
  }

  public byte @NotNull [] contentsToByteArray() {
    return myContent;
  }

  public long getTimeStamp() {
    return 0;
  }

  public long getLength() {
    return myContent.length;
  }

  public void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable) {
  }

  public long getModificationStamp() {
    return 0;
  }

  @NotNull
  public InputStream getInputStream() {
    // The stream reads from a private copy, so changes made after this call through the array from
    // contentsToByteArray don't show in the stream.
    byte[] content = new byte[myContent.length];
    System.arraycopy(myContent, 0, content, 0, myContent.length);
    return new ByteArrayInputStream(content);
  }

  private static final class RemoteVirtualFileSystem extends DeprecatedVirtualFileSystem {
    /**
     * Shared by every instance; since findFileByPath and refreshAndFindFileByPath return null,
     * lookups by path never lead back to a file, and refresh does nothing.
     */
    private static final RemoteVirtualFileSystem INSTANCE = new RemoteVirtualFileSystem();

    @Override
    @NotNull
    public String getProtocol() {
      return "rvfs";
    }

    @Override
    public VirtualFile findFileByPath(@NotNull @NonNls String path) {
      return null;
    }

    @Override
    public void refresh(boolean asynchronous) {
    }

    @Override
    public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
      return null;
    }
  }
}
