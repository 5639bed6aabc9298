package com.jetbrains.flask.codeInsight;

import com.intellij.psi.util.QualifiedName;

/**
 * Names of the Flask framework.
 */
public class FlaskNames {
  /** The old home of Flask extensions: "flask.ext.X" is the extension "flask_X" or "flaskext.X". */
  public static final QualifiedName FLASK_EXT = QualifiedName.fromComponents("flask", "ext");

  private FlaskNames() {
  }
}
