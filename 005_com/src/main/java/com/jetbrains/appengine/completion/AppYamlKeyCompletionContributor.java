/*
 * Suggests top-level keys of an App Engine app.yaml file during basic completion, and also the
 * keys of entries under its handlers list. The constructor registers a provider for elements whose
 * parent is a YAML document, sequence or key-value. The provider first uses isOnNewLine to check
 * that a key, not a value, is being typed. It then gathers the keys already present beside the
 * caret and picks a candidate list from the kind of parent. addLookupElements drops keys already
 * present and offers each remaining one with a ':' tail and an icon that marks the keys in
 * REQUIRED_ICON_KEYS.
 */
package com.jetbrains.appengine.completion;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.CharTailType;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.appengine.ui.AppEngineIcons;
import com.jetbrains.appengine.util.YamlUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLSequence;

public class AppYamlKeyCompletionContributor extends CompletionContributor {
  private static final String HANDLERS_KEY = "handlers";
  private static final String APPLICATION_KEY = "application";
  private static final String VERSION_KEY = "version";
  public static final String KEY_RUNTIME = "runtime";
  private static final String API_VERSION_KEY = "api_version";
  private static final String THREADSAFE_KEY = "threadsafe";
  /**
   * Candidates offered when the caret sits directly in the YAML document, that is, at the top
   * level.
   */
  static final ImmutableSet<String> APP_YAML_KEYS = ImmutableSet.of(APPLICATION_KEY, VERSION_KEY, KEY_RUNTIME,
                                                                    API_VERSION_KEY, "default_expiration",
                                                                    HANDLERS_KEY, "skip_files",
                                                                    "inbound_services",
                                                                    THREADSAFE_KEY, "builtins",
                                                                    "includes", "inbound_services", "admin_console",
                                                                    "error_handlers", "skip_files");

  private static final String URL_KEY = "url";
  public static final String TYPE_SCRIPT = "script";
  private static final String STATIC_FILES_KEY = "static_files";
  private static final String STATIC_DIR_KEY = "static_dir";
  private static final String MIME_TYPE_KEY = "mime_type";
  private static final String EXPIRATION_KEY = "expiration";
  private static final String UPLOAD_KEY = "upload";

  private static final String AUTH_FAIL_ACTION_KEY = "auth_fail_action";
  private static final String SECURE_KEY = "secure";
  private static final String LOGIN_KEY = "login";
  /**
   * Keys shown with the REQUIRED icon; every other suggestion gets the EMPTY icon.
   */
  private static final ImmutableSet<String> REQUIRED_ICON_KEYS = ImmutableSet.of(APPLICATION_KEY, VERSION_KEY, KEY_RUNTIME,
                                                                                 API_VERSION_KEY, HANDLERS_KEY, URL_KEY,
                                                                                 TYPE_SCRIPT, STATIC_DIR_KEY,
                                                                                 STATIC_FILES_KEY);
  /**
   * These are the handler types, offered only while an entry has none of script, static_files or
   * static_dir.
   */
  static ImmutableSet<String> SCRIPT_HANDLER_KEYS = ImmutableSet.of(TYPE_SCRIPT, STATIC_FILES_KEY, STATIC_DIR_KEY);
  static ImmutableSet<String> FILE_ATTRIBUTE_KEYS = ImmutableSet.of(MIME_TYPE_KEY, EXPIRATION_KEY);
  static ImmutableSet<String> UPLOAD_ATTRIBUTE_KEYS = ImmutableSet.of(MIME_TYPE_KEY, EXPIRATION_KEY, UPLOAD_KEY);
  /**
   * Allowed values for keys whose value comes from a fixed list; for example, secure may be
   * optional, never or always.
   */
  static ImmutableMap<String, List<String>> KEY_VALUE_OPTIONS = new ImmutableMap.Builder<String, List<String>>().
    put(LOGIN_KEY, ImmutableList.of("required", "admin")).
    put(AUTH_FAIL_ACTION_KEY, ImmutableList.of("unauthorized", "redirect")).
    put(SECURE_KEY, ImmutableList.of("optional", "never", "always")).
    put(THREADSAFE_KEY, ImmutableList.of("true", "false")).build();

  public AppYamlKeyCompletionContributor() {
    // Each registration gets its own provider instance from createProvider. A key-value parent
    // matches neither branch inside the provider, so that pattern yields no suggestions.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(YAMLDocument.class), createProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(YAMLSequence.class), createProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().withParent(YAMLKeyValue.class), createProvider());
  }

  private CompletionProvider<CompletionParameters> createProvider() {
    return new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull final CompletionParameters parameters,
                                    final ProcessingContext context,
                                    @NotNull final CompletionResultSet result) {
        final PsiElement position = parameters.getPosition();
        // After a ':' on the same line the caret is inside a value, so no key suggestions are
        // offered.
        if (!isOnNewLine(position)) {
          return;
        }
        final PsiElement parent = position.getParent();
        // keys already present at the level being completed
        final Set<String> existingKeys = new HashSet<String>();
        // Only direct YAMLKeyValue children of the parent count; keys nested deeper do not hide
        // suggestions.
        for (PsiElement child : parent.getChildren()) {
          if (child instanceof YAMLKeyValue) {
            existingKeys.add(((YAMLKeyValue)child).getKeyText());
          }
        }
        // Example for a handler entry: with url and static_dir already present, the offered keys
        // are mime_type, expiration, login, secure and auth_fail_action. With script present, no
        // type-specific attributes are offered, only the remaining common keys.
        if (isHandlersSequence(parent)) {
          if (existingKeys.contains(STATIC_FILES_KEY)) {
            addLookupElements(UPLOAD_ATTRIBUTE_KEYS, existingKeys, result);
          }
          else if (existingKeys.contains(STATIC_DIR_KEY)) {
            addLookupElements(FILE_ATTRIBUTE_KEYS, existingKeys, result);
          }
          else if (!existingKeys.contains(TYPE_SCRIPT)) {
            addLookupElements(SCRIPT_HANDLER_KEYS, existingKeys, result);
          }
          // Common handler keys, offered whatever the handler type, minus those already present.
          addLookupElements(ImmutableList.of(URL_KEY, LOGIN_KEY, SECURE_KEY, AUTH_FAIL_ACTION_KEY), existingKeys, result);
        }
        else if (parent instanceof YAMLDocument) {
          addLookupElements(APP_YAML_KEYS, existingKeys, result);
        }
      }
    };
  }

  // Looks backwards from the completion placeholder: a ':' before the line start means a value is being typed
  static boolean isOnNewLine(PsiElement element) {
    final String text = element.getText();
    // The scan starts at the placeholder itself and walks left. If the placeholder is absent,
    // indexOf gives -1, the loop never runs and the method returns true. It also returns true when
    // it reaches the start of the text without meeting a ':' or a line break.
    for (int i = text.indexOf("IntellijIdeaRulezzz"); i >= 0; i--) {
      final char c = text.charAt(i);
      if (c == ':') {
        return false;
      }
      if (c == '\r' || c == '\n') {
        return true;
      }
    }
    return true;
  }

  static void addLookupElements(Iterable<String> keysToAdd,
                                Set<String> existingKeys,
                                CompletionResultSet result) {
    for (String key : keysToAdd) {
      if (existingKeys.contains(key)) continue;
      // CharTailType(':') appends a colon when the suggestion is accepted, so choosing "url"
      // yields "url:".
      result.addElement(
        TailTypeDecorator
          .withTail(LookupElementBuilder.create(key).withIcon(REQUIRED_ICON_KEYS.contains(key) ? AppEngineIcons.REQUIRED : AppEngineIcons.EMPTY),
                    new CharTailType(':')));
    }
  }

  /**
   * True only for a YAML sequence whose owning key-value, as found by YamlUtil.getParent, has the
   * key text "handlers". A null position and any other element give false.
   */
  static boolean isHandlersSequence(final PsiElement position) {
    if (position != null && position instanceof YAMLSequence) {
      YAMLKeyValue parent = YamlUtil.getParent((YAMLSequence)position);
      return parent != null && HANDLERS_KEY.equals(parent.getKeyText());
    }
    return false;
  }
}
