// Stand-in for the IDE host: a file that lives in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Path;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private FileType myFileType;
  private boolean myWritable = true;
  private VirtualFile myOriginalFile;

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(String name) {
    myName = name;
  }

  private CharSequence myContent = "";
  private long myModificationStamp;

  public LightVirtualFile(String name, CharSequence text) {
    this(name);
    myContent = text;
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence text) {
    this(name, text);
    myFileType = fileType;
  }

  public LightVirtualFile(VirtualFile original, CharSequence text, long modificationStamp) {
    this(original.getName(), text);
    myOriginalFile = original;
    myModificationStamp = modificationStamp;
  }

  public CharSequence getContent() { return myContent; }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    myContent = content;
    myModificationStamp++;
  }

  @Override public long getModificationStamp() { return myModificationStamp; }

  public FileType getFileType() { return myFileType; }
  public void setFileType(FileType fileType) { myFileType = fileType; }
  @Override public boolean isWritable() { return myWritable; }
  public void setWritable(boolean writable) { myWritable = writable; }
  public VirtualFile getOriginalFile() { return myOriginalFile; }
  public void setOriginalFile(VirtualFile originalFile) { myOriginalFile = originalFile; }

  @Override public String getName() { return myName; }
  @Override public String getPath() { return "/" + getName(); }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public VirtualFile createChildData(Object requestor, String name) throws IOException { throw new IOException("not a folder"); }
  @Override public VirtualFile createChildDirectory(Object requestor, String name) throws IOException { throw new IOException("not a folder"); }
  @Override public byte[] contentsToByteArray() { return myContent.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8); }
  /**
   * Bytes given here are dropped and the content stays as it was, unlike the host's in-memory
   * file, where writing binary content replaces the text.
   */
  @Override public void setBinaryContent(byte[] content) { }
  @Override public long getLength() { return contentsToByteArray().length; }
  @Override public Path toNioPath() { return null; }
}
