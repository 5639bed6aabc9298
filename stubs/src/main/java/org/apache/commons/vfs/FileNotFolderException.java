// Stand-in for commons-vfs 1 (outside library, a patched fork): thrown when the children of a file that is no folder are asked for.
package org.apache.commons.vfs;

public class FileNotFolderException extends FileSystemException {
  public FileNotFolderException(Object info) {
    super("vfs.provider/list-children-not-folder.error", info);
  }
}
