// Stand-in for the IDE host: a pattern that places (PSI elements, files, values) match.
package com.intellij.patterns;

public interface ElementPattern<T> {
}
