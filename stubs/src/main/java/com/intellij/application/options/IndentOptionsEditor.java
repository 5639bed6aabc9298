// Stand-in for the IDE host: the editor of indent options
package com.intellij.application.options;

public class IndentOptionsEditor {
}
