// Stand-in for the JavaScript plug-in: marks a new-project generator of a React-like framework.
package com.intellij.lang.javascript.frameworks;

public interface ReactLikeProjectGenerator {
}
