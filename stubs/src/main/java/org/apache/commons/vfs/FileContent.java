// Stand-in for commons-vfs 1 (outside library, a patched fork): FileContent as served by 1.0, plus the fork's accurate-timestamp query.
package org.apache.commons.vfs;

import org.apache.commons.vfs.util.RandomAccessMode;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.Map;

public interface FileContent {
  FileObject getFile();

  long getSize() throws FileSystemException;

  long getLastModifiedTime() throws FileSystemException;

  void setLastModifiedTime(long modTime) throws FileSystemException;

  Map getAttributes() throws FileSystemException;

  String[] getAttributeNames() throws FileSystemException;

  Object getAttribute(String attrName) throws FileSystemException;

  void setAttribute(String attrName, Object value) throws FileSystemException;

  Certificate[] getCertificates() throws FileSystemException;

  InputStream getInputStream() throws FileSystemException;

  OutputStream getOutputStream() throws FileSystemException;

  RandomAccessContent getRandomAccessContent(RandomAccessMode mode) throws FileSystemException;

  OutputStream getOutputStream(boolean bAppend) throws FileSystemException;

  void close() throws FileSystemException;

  FileContentInfo getContentInfo() throws FileSystemException;

  boolean isOpen();

  /** The fork's member: the served providers have one timestamp, accurate or not. */
  default long getLastModifiedTime(boolean accurate) throws FileSystemException {
    return getLastModifiedTime();
  }
}
