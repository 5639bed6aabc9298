/*
 * Abstract handle to a remote Commons VFS file system plus a root name inside it, through which
 * server work is run. Subclasses supply release, clone and the core executeServerOperation that
 * takes a throwing computable. The three other overloads wrap runnables and non-throwing
 * computables into that form, so each call path ends in the subclass implementation.
 */
package com.jetbrains.plugins.webDeployment.connections;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystem;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.Nullable;

public abstract class RemoteConnection {
  private static final Logger LOG = Logger.getInstance(RemoteConnection.class.getName());

  private final FileSystem myFileSystem;
  private final FileName myRootName;

  /**
   * Resolves the root name afresh on each call instead of caching a FileObject, so the result
   * always comes from the stored file system.
   */
  public FileObject resolveRoot() throws FileSystemException {
    return myFileSystem.resolveFile(myRootName);
  }

  public FileSystem getFileSystem() {
    return myFileSystem;
  }

  public abstract void release();

  /**
   * Another handle on the same connection, released on its own.
   */
  public abstract RemoteConnection clone();

  public abstract <T> T executeServerOperation(ThrowableComputable<T, FileSystemException> computable,
                                               @Nullable ProgressIndicator pi) throws FileSystemException;

  public void executeServerOperation(final ThrowableRunnable<FileSystemException> runnable,
                                     @Nullable final ProgressIndicator pi) throws FileSystemException {
    // Wraps the runnable in a computable that returns null so it goes through the abstract
    // overload.
    executeServerOperation(new ThrowableComputable<Object, FileSystemException>() {
      public Object compute() throws FileSystemException {
        runnable.run();
        return null;
      }
    }, pi);
  }

  public <T> T executeServerOperation(final Computable<T> computable, @Nullable final ProgressIndicator pi) {
    try {
      return executeServerOperation(new ThrowableComputable<T, FileSystemException>() {
        public T compute() throws FileSystemException {
          return computable.compute();
        }
      }, pi);
    }
    catch(FileSystemException e) {
      LOG.error(e);
      return null;
    }
  }

  public void executeServerOperation(final Runnable runnable, @Nullable final ProgressIndicator pi) {
    try {
      executeServerOperation(new ThrowableRunnable<FileSystemException>() {
        public void run() throws FileSystemException {
          runnable.run();
        }
      }, pi);
    }
    catch(FileSystemException e) {
      LOG.error(e);
    }
  }

  /**
   * Takes the file system and root name from an already resolved root object.
   */
  protected RemoteConnection(FileObject root) {
    this(root.getFileSystem(), root.getName());
  }

  protected RemoteConnection(FileSystem fileSystem, FileName rootName) {
    myFileSystem = fileSystem;
    myRootName = rootName;
  }

  public FileName getRootName() {
    return myRootName;
  }
}
