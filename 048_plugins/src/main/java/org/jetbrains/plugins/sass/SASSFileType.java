/*
 * Describes the SASS file type as one shared instance tied to SASSLanguage, with the name SASS,
 * the extension sass, a localized description and an icon.
 */
package org.jetbrains.plugins.sass;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SASSFileType extends LanguageFileType
{

	public static final SASSFileType SASS = new SASSFileType();

	@NonNls
	public static final String DEFAULT_EXTENSION = "sass";
	@NonNls
	private static final String NAME = "SASS";
	@NonNls
	private static final String DESCRIPTION = SASSBundle.message("filetype.description.sass");

	/**
	 * Loaded once when the class initializes, and reused by the color settings page.
	 */
	public static final Icon SASS_ICON = IconLoader.getIcon("/org/jetbrains/plugins/sass/sass.png");

	protected SASSFileType()
	{
		super(SASSLanguage.INSTANCE);
	}

	@NotNull
	public String getName()
	{
		return NAME;
	}

	@NotNull
	public String getDescription()
	{
		return DESCRIPTION;
	}

	@NotNull
	public String getDefaultExtension()
	{
		return DEFAULT_EXTENSION;
	}

	@Nullable
	public Icon getIcon()
	{
		return SASS_ICON;
	}
}
