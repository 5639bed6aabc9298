// Stand-in for the IDE host: how an index keeps its keys.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
