/*
 * PSI element for a partial's name, whose name is its whole source text, also shown in its debug
 * string.
 */
package com.jetbrains.django.lang.template.psi.impl

import com.intellij.jinja.psi.Jinja2ElementImpl
import com.intellij.lang.ASTNode

class DjangoPartialNameImpl(astNode: ASTNode) : Jinja2ElementImpl(astNode) {

    override fun getName() : String? {
        return text
    }

    override fun toString() : String {
        return "DjangoPartialName:" + text
    }
}
