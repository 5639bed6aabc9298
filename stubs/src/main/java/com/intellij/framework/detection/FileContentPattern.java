// Stand-in for the IDE host: a pattern of files as an index reads them (by name).
package com.intellij.framework.detection;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.ObjectPattern;
import com.intellij.util.indexing.FileContent;

public class FileContentPattern extends ObjectPattern<FileContent, FileContentPattern> {
  private FileContentPattern() {
    super(FileContent.class);
  }

  public static FileContentPattern fileContent() {
    return new FileContentPattern();
  }

  public FileContentPattern withName(ElementPattern<String> namePattern) {
    return withCondition((o, context) -> namePattern.accepts(((FileContent)o).getFile().getName(), context));
  }
}
