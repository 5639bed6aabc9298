// Stand-in for the IDE host: the project view's node of a file; here only its key to sort files by extension.
package com.intellij.ide.projectView.impl.nodes;

public class PsiFileNode {
  public static final class ExtensionSortKey implements Comparable<ExtensionSortKey> {
    private final String myExtension;

    public ExtensionSortKey(String extension) {
      myExtension = extension;
    }

    @Override
    public int compareTo(ExtensionSortKey other) {
      return myExtension.compareTo(other.myExtension);
    }
  }
}
