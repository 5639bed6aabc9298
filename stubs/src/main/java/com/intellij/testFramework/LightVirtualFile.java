// Stand-in for the IDE host: a virtual file held in memory.
package com.intellij.testFramework;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private CharSequence myContent;
  private long myModificationStamp;

  public LightVirtualFile(VirtualFile original, CharSequence text, long modificationStamp) {
    myName = original.getName();
    myContent = text;
    myModificationStamp = modificationStamp;
  }

  public LightVirtualFile(String name, CharSequence text) {
    myName = name;
    myContent = text;
  }

  public CharSequence getContent() { return myContent; }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    myContent = content;
    myModificationStamp++;
  }

  @Override public String getName() { return myName; }
  @Override public String getPath() { return "/" + myName; }
  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  @Override public byte[] contentsToByteArray() { return myContent.toString().getBytes(StandardCharsets.UTF_8); }
  @Override public long getLength() { return contentsToByteArray().length; }
  @Override public long getModificationStamp() { return myModificationStamp; }
}
