/*
 * Maps imports under the Flask extension prefix onto actual extension modules, trying the flask_
 * package form before the flaskext package form.
 */
package com.jetbrains.flask.codeInsight;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.resolve.QualifiedNameResolveContext;

import org.jetbrains.annotations.Nullable;

public class FlaskImportResolver implements PyImportResolver {

  @Nullable
  @Override
  public PsiElement resolveImportReference(QualifiedName name, QualifiedNameResolveContext context) {
      // importing extension libraries
    if (name.matchesPrefix(FlaskNames.FLASK_EXT) && name.getComponentCount() >= 3) {
      final PyPsiFacade psiFacade = PyPsiFacade.getInstance(context.getProject());
      final String extName = name.getComponents().get(2);
      final QualifiedName tail = name.removeHead(3);

      // import directly
      final PsiElement flaskElement = psiFacade.qualifiedNameResolver(QualifiedName.fromComponents("flask_" + extName).append(tail))
        .withContext(context).firstResult();
      if (flaskElement != null) {
        return flaskElement;
      }

      // import from flaskext, also allowing plain directories
      final PsiElement flaskExtElement =
        psiFacade.qualifiedNameResolver(QualifiedName.fromComponents("flaskext", extName).append(tail))
          .withContext(context).withPlainDirectories().firstResult();
      if (flaskExtElement != null) {
        return flaskExtElement;
      }
    }
    return null;
  }
}
