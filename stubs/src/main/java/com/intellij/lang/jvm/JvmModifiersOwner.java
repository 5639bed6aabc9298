// Stand-in for the IDE host's JVM model: a declaration with modifiers and annotations.
package com.intellij.lang.jvm;

public interface JvmModifiersOwner {
}
