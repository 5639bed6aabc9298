// Stand-in for the IDE host: where completion runs (old API)
package com.intellij.codeInsight.completion;

public class CompletionContext {
}
