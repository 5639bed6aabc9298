// Stand-in for the IDE host: URI helpers
package com.intellij.javaee;

public class UriUtil {
}
