// Stand-in for the IDE host: what an inlay hint shows. The host draws no inlays here: a presentation tells what it holds.
package com.intellij.codeInsight.hints.presentation;

public interface InlayPresentation {
  String toString();
}
