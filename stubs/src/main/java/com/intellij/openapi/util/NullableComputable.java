// Stand-in for the IDE host: a computation that may give null.
package com.intellij.openapi.util;

public interface NullableComputable<T> extends Computable<T> {
}
