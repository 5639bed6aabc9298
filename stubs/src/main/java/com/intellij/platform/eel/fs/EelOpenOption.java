// Stand-in for the IDE host: the file-open options of its machine-independent file access.
package com.intellij.platform.eel.fs;

import java.nio.file.OpenOption;

public enum EelOpenOption implements OpenOption {
  /** Create the missing parent folders first. */
  CREATE_PARENTS
}
