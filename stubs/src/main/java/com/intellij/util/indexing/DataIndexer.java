// Stand-in for the IDE host: maps a file's content to the keys and values of an index.
package com.intellij.util.indexing;

import java.util.Map;

public interface DataIndexer<K, V, Data> {
  Map<K, V> map(Data inputData);
}
