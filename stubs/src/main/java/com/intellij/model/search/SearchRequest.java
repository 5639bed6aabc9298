// Stand-in for the IDE host: a request to search for the text of a symbol.
package com.intellij.model.search;

public interface SearchRequest {
}
