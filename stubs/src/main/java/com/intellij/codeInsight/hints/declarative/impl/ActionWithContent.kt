// Stand-in for the IDE host: a declarative inlay hint's action with the content it acts on.
package com.intellij.codeInsight.hints.declarative.impl

class ActionWithContent(val content: Any?)
