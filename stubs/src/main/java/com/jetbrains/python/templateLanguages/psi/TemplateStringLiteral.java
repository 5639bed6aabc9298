// Stand-in for the IDE host (the Python plug-in): a string literal in a template.
package com.jetbrains.python.templateLanguages.psi;

import com.jetbrains.python.psi.StringLiteralExpression;

public interface TemplateStringLiteral extends StringLiteralExpression {
}
