// Stand-in for the IDE host: what a data grid's dump reads.
package com.intellij.database.run.actions;

public interface DumpSource<T> {
}
