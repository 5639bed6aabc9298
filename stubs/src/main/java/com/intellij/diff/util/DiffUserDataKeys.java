// Stand-in for the IDE host: hints a diff panel reads.
package com.intellij.diff.util;

import com.intellij.openapi.util.Key;

public final class DiffUserDataKeys {
  public static final Key<Boolean> FORCE_READ_ONLY = Key.create("Diff.ForceReadOnly");
}
