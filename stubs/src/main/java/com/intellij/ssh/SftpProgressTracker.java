// Stand-in for the IDE host's SSH library: the callbacks of an SFTP upload (files copied or skipped, bytes sent, cancellation).
package com.intellij.ssh;

import java.io.File;

public interface SftpProgressTracker {
  boolean isCanceled();

  void onFileCopied(File file);

  void onFileIgnored(File file);

  void onBytesTransferred(long count);
}
