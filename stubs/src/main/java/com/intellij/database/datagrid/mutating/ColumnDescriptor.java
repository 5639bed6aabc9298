// Stand-in for the IDE host: a column's description in a data grid.
package com.intellij.database.datagrid.mutating;

import java.util.Set;

public interface ColumnDescriptor {
  enum Attribute { HIGHLIGHTED }

  Set<Attribute> getAttributes();
}
