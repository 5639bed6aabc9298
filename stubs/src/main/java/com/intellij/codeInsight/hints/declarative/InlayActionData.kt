// Stand-in for the IDE host: the action a declarative inlay hint runs when clicked.
package com.intellij.codeInsight.hints.declarative

class InlayActionData
