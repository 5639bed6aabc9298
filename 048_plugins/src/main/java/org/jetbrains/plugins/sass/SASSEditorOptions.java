/*
 * Holds the application-wide SASS setting for showing color previews in the gutter, stored with
 * other editor options in editor.xml and exported with that file. The platform serializes whatever
 * getState returns and passes stored values back to loadState, which copies them onto this same
 * instance. Callers that fetch it through getInstance therefore see the loaded value.
 */
package org.jetbrains.plugins.sass;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ExportableComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
		name = "SASSEditorOptions",
		storages = {@Storage(id = "other", file = "$APP_CONFIG$/editor.xml")}
)
public class SASSEditorOptions implements PersistentStateComponent<SASSEditorOptions>, ExportableComponent
{
	// Defaults to true until a stored state overrides it.
	private boolean myShowSASSColorPreviewInGutter = true;

	public static SASSEditorOptions getInstance()
	{
		return ServiceManager.getService(SASSEditorOptions.class);
	}

	public boolean isShowSASSColorPreviewInGutter()
	{
		return myShowSASSColorPreviewInGutter;
	}

	public void setShowSASSColorPreviewInGutter(final boolean showSASSColorPreviewInGutter)
	{
		myShowSASSColorPreviewInGutter = showSASSColorPreviewInGutter;
	}

	@NotNull
	public File[] getExportFiles()
	{
		// Export covers the whole shared editor options file, not only this setting.
		return new File[]{PathManager.getOptionsFile("editor")};
	}

	@NotNull
	public String getPresentableName()
	{
		return SASSBundle.message("sass.options");
	}

	@Nullable
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			return null;
		}
	}

	@Override
	public SASSEditorOptions getState()
	{
		return this;
	}

	@Override
	public void loadState(final SASSEditorOptions state)
	{
		XmlSerializerUtil.copyBean(state, this);
	}
}
