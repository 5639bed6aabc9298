// Stand-in for the IDE host: a symbol that references resolve to.
package com.intellij.model;

public interface Symbol {
}
