// Stand-in for the IDE host (the Microservices plug-in): where a URL path is declared.
package com.intellij.microservices.url.references

import com.intellij.psi.PsiElement

class UrlPathContext(val declaration: PsiElement?)
