// Stand-in for the IDE host: an error that offers the user a fix.
package com.intellij.remote;

public interface ExceptionFix {
}
