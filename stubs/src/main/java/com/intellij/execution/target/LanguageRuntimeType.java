// Stand-in for the IDE host: a language runtime on a run target.
package com.intellij.execution.target;

public abstract class LanguageRuntimeType<C> {
}
