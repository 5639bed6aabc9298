// Stand-in for the IDE host: a set of files searched.
package com.intellij.psi.search;

public abstract class SearchScope {
}
