// Stand-in for the IDE host: a commenter whose line comments also end with a suffix.
package com.intellij.codeInsight.generation;

import com.intellij.lang.Commenter;

public interface CommenterWithLineSuffix extends Commenter {
  String getLineCommentSuffix();
}
