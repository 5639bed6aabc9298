/*
 * Declares the SASS language as one shared instance named SASS.
 */
package org.jetbrains.plugins.sass;

import com.intellij.lang.Language;

public class SASSLanguage extends Language
{

	public static final SASSLanguage INSTANCE = new SASSLanguage();

	private SASSLanguage()
	{
		super("SASS", new String[]{""});
	}
}
