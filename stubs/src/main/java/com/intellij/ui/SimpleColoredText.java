// Stand-in for the IDE host: text pieces with their attributes.
package com.intellij.ui;

public class SimpleColoredText {
}
