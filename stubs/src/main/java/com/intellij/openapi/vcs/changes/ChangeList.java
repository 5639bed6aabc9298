// Stand-in for the IDE host: a named list of changes.
package com.intellij.openapi.vcs.changes;

import java.util.Collection;

public interface ChangeList {
  Collection<Change> getChanges();

  String getName();
}
