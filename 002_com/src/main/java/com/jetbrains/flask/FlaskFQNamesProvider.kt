package com.jetbrains.flask

import com.jetbrains.python.nameResolver.FQNamesProvider

/**
 * Fully qualified Flask names; FLASK_CLASS is the application class, under the name it is exported as and the one it is
 * declared under.
 */
enum class FlaskFQNamesProvider(private val classBased: Boolean, private vararg val names: String) : FQNamesProvider {
  FLASK_CLASS(true, "flask.Flask", "flask.app.Flask");

  override fun getNames(): Array<String> = arrayOf(*names)

  override fun isClass(): Boolean = classBased
}
