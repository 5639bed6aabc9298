// Stand-in for the IDE host: the kinds of completion.
package com.intellij.codeInsight.completion;

public enum CompletionType { BASIC, SMART, CLASS_NAME }
