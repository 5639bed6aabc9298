// Stand-in for the IDE host: how a navigation, search or rename target is shown.
package com.intellij.navigation;

public interface TargetPresentation {
  String getPresentableText();

  static Builder builder(String presentableText) {
    return new Builder(presentableText);
  }

  final class Builder {
    private final String myText;

    private Builder(String text) {
      myText = text;
    }

    public TargetPresentation presentation() {
      return () -> myText;
    }
  }
}
