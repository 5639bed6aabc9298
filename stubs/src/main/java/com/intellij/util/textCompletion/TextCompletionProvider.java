// Stand-in for the IDE host: what completes the text of a text field with completion.
package com.intellij.util.textCompletion;

public interface TextCompletionProvider {
}
