// Stand-in for the IDE host: a file index of keys alone.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
  @Override
  public DataExternalizer<Void> getValueExternalizer() {
    return new DataExternalizer<Void>() {
      @Override public void save(java.io.DataOutput out, Void value) { }
      @Override public Void read(java.io.DataInput in) { return null; }
    };
  }
}
