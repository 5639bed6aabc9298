// Stand-in for the launcher app's plug-in API: a text in the user's language
package com.jetbrains.toolbox.api.localization;

public interface LocalizableString {
}
