// Stand-in for the IDE host: marks a formatter block whose sub-blocks are not changed by others.
package com.intellij.formatting;

public interface ReadOnlyBlockContainer {
}
