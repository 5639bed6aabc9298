// Stand-in for the IDE host (its SSH module): an SFTP channel (JSch) with the file operations its callers use.
package com.intellij.ssh.channels;

import com.intellij.ssh.SshException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.InputStream;

public class SftpChannel implements AutoCloseable {
  private final ChannelSftp myChannel;
  private final Runnable myOnClose;

  public SftpChannel(ChannelSftp channel, Runnable onClose) {
    myChannel = channel;
    myOnClose = onClose;
  }

  public SftpFile file(String path) {
    return new SftpFile(path);
  }

  /**
   * A file goes to remoteDirectory/relativePath (its own name when that is empty); a folder's relativePath below it goes,
   * with its contents, to the same relativePath below remoteDirectory (the folder's contents when it is empty).
   */
  public void uploadFileOrDir(File file, String remoteDirectory, String relativePath) throws SshException {
    try {
      if (file.isDirectory()) {
        File source = relativePath.isEmpty() ? file : new File(file, relativePath);
        uploadTree(source, relativePath.isEmpty() ? remoteDirectory : child(remoteDirectory, relativePath));
      }
      else {
        String target = child(remoteDirectory, relativePath.isEmpty() ? file.getName() : relativePath);
        makeDirs(target.substring(0, target.lastIndexOf('/')));
        myChannel.put(file.getPath(), target);
      }
    }
    catch (SftpException e) {
      throw new SshException(e.getMessage(), e);
    }
  }

  private void uploadTree(File source, String target) throws SftpException {
    if (source.isDirectory()) {
      makeDirs(target);
      File[] children = source.listFiles();
      if (children != null) for (File child : children) uploadTree(child, child(target, child.getName()));
    }
    else {
      myChannel.put(source.getPath(), target);
    }
  }

  private void makeDirs(String path) throws SftpException {
    StringBuilder prefix = new StringBuilder();
    for (String part : path.split("/")) {
      if (part.isEmpty()) continue;
      prefix.append('/').append(part);
      String dir = path.startsWith("/") ? prefix.toString() : prefix.substring(1);
      if (stat(dir) == null) myChannel.mkdir(dir);
    }
  }

  private SftpATTRS stat(String path) throws SftpException {
    try {
      return myChannel.stat(path);
    }
    catch (SftpException e) {
      if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) return null;
      throw e;
    }
  }

  private static String child(String parent, String name) {
    return parent.endsWith("/") ? parent + name : parent + "/" + name;
  }

  @Override
  public void close() {
    myChannel.disconnect();
    myOnClose.run();
  }

  /** A path on the remote host, read through this channel. */
  public final class SftpFile {
    private final String myPath;

    SftpFile(String path) {
      myPath = path;
    }

    public String getPath() {
      return myPath;
    }

    public SftpFile child(String name) {
      return new SftpFile(SftpChannel.child(myPath, name));
    }

    public boolean exists() throws SshException {
      return attrs() != null;
    }

    public boolean isDir() throws SshException {
      SftpATTRS attrs = attrs();
      return attrs != null && attrs.isDir();
    }

    public long size() throws SshException {
      SftpATTRS attrs = attrs();
      return attrs == null ? 0 : attrs.getSize();
    }

    public InputStream inputStream() throws SshException {
      try {
        return myChannel.get(myPath);
      }
      catch (SftpException e) {
        throw new SshException(e.getMessage(), e);
      }
    }

    private SftpATTRS attrs() throws SshException {
      try {
        return stat(myPath);
      }
      catch (SftpException e) {
        throw new SshException(e.getMessage(), e);
      }
    }
  }
}
