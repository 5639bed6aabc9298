/*
 * Captures the size, modification time and POSIX permissions of a commons-vfs FileObject in an
 * immutable value, then formats them for display. createFor does every remote read up front. It
 * turns a FileSystemException into an instance whose only content is the error message, so the
 * formatting methods never touch the connection.
 */
package com.jetbrains.plugins.webDeployment.ui.remotebrowser;

import com.jetbrains.plugins.webDeployment.ui.UiConstants;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.util.Date;
import java.util.Set;

/**
 * Size, time and permissions of a remote item, read once when its node is made; a failure to read them is kept as the
 * error message.
 */
public class FileAttributes {
  private final long mySize;
  private final long myLastModified;
  @Nullable private final Set<PosixFilePermission> myPermissions;
  @Nullable private final String myErrorMessage;

  private FileAttributes(long size, long lastModified, @Nullable Set<PosixFilePermission> permissions, @Nullable String errorMessage) {
    mySize = size;
    myLastModified = lastModified;
    myPermissions = permissions;
    myErrorMessage = errorMessage;
  }

  /** Permissions are known for local and mounted files only: the served FTP and SFTP providers do not give them. */
  public static FileAttributes createFor(FileObject file, boolean accurateTimestamp) {
    try {
      // Folders get size and time 0 without reading their content, so getFormattedSize shows zero
      // for them and getFormattedLastModified formats time 0.
      final boolean folder = file.getType().hasChildren();
      final long size = folder ? 0 : file.getContent().getSize();
      final long lastModified = folder ? 0 : file.getContent().getLastModifiedTime(accurateTimestamp);
      Set<PosixFilePermission> permissions = null;
      // Only the "file" scheme maps to a path on local disk. A failed permission read or a
      // non-POSIX file system leaves permissions null instead of failing the whole read.
      if ("file".equals(file.getName().getScheme())) {
        try {
          permissions = Files.getPosixFilePermissions(new File(file.getName().getPath()).toPath());
        }
        catch (IOException | UnsupportedOperationException ignored) {
        }
      }
      return new FileAttributes(size, lastModified, permissions, null);
    }
    catch (FileSystemException e) {
      // Any read failure gives size 0, time 0, no permissions and the exception's message.
      return new FileAttributes(0, 0, null, e.getMessage());
    }
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }

  public long getSize() {
    return mySize;
  }

  public long getLastModified() {
    return myLastModified;
  }

  public String getFormattedSize() {
    return UiConstants.formatSize(mySize, "size.bytes", "size.kilobytes", "size.megabytes");
  }

  public String getFormattedLastModified() {
    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(myLastModified));
  }

  /** rwxr-xr-x, or 755 as a number; empty when not known. */
  public String getPermissionsString(boolean asNumber) {
    if (myPermissions == null) return "";
    // values() runs owner read, write and execute, then the same for group, then for others, so i
    // % 3 picks r, w or x. Each bit is shifted into number: rwxr-xr-x gives binary 111101101,
    // which is 493 and prints in octal as 755.
    final PosixFilePermission[] order = PosixFilePermission.values();
    final StringBuilder text = new StringBuilder();
    int number = 0;
    for (int i = 0; i < order.length; i++) {
      final boolean set = myPermissions.contains(order[i]);
      text.append(set ? "rwx".charAt(i % 3) : '-');
      number = number * 2 + (set ? 1 : 0);
    }
    return asNumber ? Integer.toOctalString(number) : text.toString();
  }
}
