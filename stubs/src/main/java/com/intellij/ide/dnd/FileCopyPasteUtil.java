// Stand-in for the IDE host: data flavors of copied objects.
package com.intellij.ide.dnd;

import java.awt.datatransfer.DataFlavor;

public final class FileCopyPasteUtil {
  /** A flavor that carries an object of the class within this JVM. */
  public static DataFlavor createJvmDataFlavor(Class<?> aClass) {
    try {
      return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + aClass.getName(), null, aClass.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
