// Stand-in for the IDE host: where in files a word search looks.
package com.intellij.model.search;

public enum SearchContext {
  IN_CODE, IN_CODE_HOSTS, IN_COMMENTS, IN_STRINGS, IN_PLAIN_TEXT
}
