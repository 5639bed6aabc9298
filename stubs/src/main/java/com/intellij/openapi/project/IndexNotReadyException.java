// Stand-in for the IDE host: an index is not built yet
package com.intellij.openapi.project;

public class IndexNotReadyException extends RuntimeException  {
}
