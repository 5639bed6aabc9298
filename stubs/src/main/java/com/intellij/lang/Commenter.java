// Stand-in for the IDE host: a language's comment markers (for comment/uncomment).
package com.intellij.lang;

public interface Commenter {
  String getLineCommentPrefix();

  String getBlockCommentPrefix();

  String getBlockCommentSuffix();

  String getCommentedBlockCommentPrefix();

  String getCommentedBlockCommentSuffix();
}
