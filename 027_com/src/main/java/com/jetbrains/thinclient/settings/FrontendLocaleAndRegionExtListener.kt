/*
 * Watches the backend's locale and region on the settings model and, when they differ from the
 * frontend's, shows one dialog on the EDT to reconcile them. Each new value becomes a
 * MismatchInfo, and the registry flags decide whether a language or a region dialog is due. A
 * language mismatch takes priority over a region mismatch. The chosen answer goes either to
 * applyToBackendAndRestartBoth, which sends the frontend's settings to the backend and restarts
 * it, or to applyToFrontendAndRestart, which adopts the backend locale locally. Dialogs and
 * outcomes differ between controller and non-controller processes.
 */
package com.jetbrains.thinclient.settings

import com.intellij.icons.AllIcons
import com.intellij.ide.Region
import com.intellij.ide.RegionSettings
import com.intellij.ide.RegionSettingsService
import com.intellij.l10n.LocalizationStateService
import com.intellij.l10n.LocalizationUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.rd.util.adviseSuspend
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.util.application
import com.jetbrains.rd.ide.model.LocaleAndRegionModel
import com.jetbrains.rd.ide.model.SettingsModel
import com.jetbrains.rd.platform.util.getApplicationEx
import com.jetbrains.rd.protocol.RootExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FrontendLocaleAndRegionExtListener : RootExtListener<SettingsModel> {
  override fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, model: SettingsModel) {
    // Runs for each value the backend publishes while lifetime is alive; a null value is skipped,
    // so nothing happens until the backend sends its settings.
    model.backendLocaleAndRegion.adviseSuspend(lifetime) { localeAndRegion ->
      if (localeAndRegion == null) return@adviseSuspend

      val (backendLocaleTag, backendRegionName) = localeAndRegion
      val frontendLocale = LocalizationUtil.getLocale()
      val frontendRegion = RegionSettingsService.getInstance().getCurrentRegion()

      val backendLocale = Locale.forLanguageTag(backendLocaleTag) ?: Locale.ENGLISH
      // backendRegion stays null when no Region has a matching external name; the raw name is
      // still carried in MismatchInfo for display.
      val backendRegion = Region.entries.find { it.externalName() == backendRegionName }
      val mismatchInfo = MismatchInfo(backendLocale, frontendLocale, backendRegion, frontendRegion, backendRegionName)

      // Both flags are computed before switching to the EDT, so only the dialog work runs there.
      val showLanguageMismatch = isShowLanguageMismatch()
      val showRegionMismatch = isShowRegionMismatch(backendRegion, frontendRegion)

      withContext(Dispatchers.EDT) {
        // Locales are compared as language tag strings, so "de" and "de-DE" count as a mismatch.
        // If the language check does not fire, the region check is tried instead, so one update
        // shows at most one dialog.
        if (showLanguageMismatch && backendLocaleTag != frontendLocale.toLanguageTag()) {
          logger.info("Locale mismatch: frontendLocale=${frontendLocale.toLanguageTag()}, backendLocale=$backendLocaleTag")
          if (FrontendProcessInfo.isController()) {
            showRestartDialogLanguageRemoteDev(session, model, mismatchInfo)
          }
          else {
            showRestartDialogLanguageCodeWithMe(session, model, mismatchInfo)
          }
        }
        else if (showRegionMismatch && backendRegionName != frontendRegion.externalName()) {
          logger.info("Region mismatch: frontendRegion=${frontendRegion.externalName()}, backendRegion=$backendRegionName")
          showRestartDialogRegion(session, model, mismatchInfo)
        }
      }
    }
  }

  /**
   * A controller reads the rdct key, which defaults to true; any other process reads the cwm key,
   * which defaults to false.
   */
  private fun isShowLanguageMismatch(): Boolean = if (FrontendProcessInfo.isController()) {
    Registry.`is`("rdct.restart.on.language.mismatch", true)
  }
  else {
    Registry.`is`("cwm.restart.on.language.mismatch", false)
  }

  /**
   * A non-controller always gets false. listOfNotNull drops an unknown backend region. Example:
   * backend NOT_SET and frontend CHINA contains CHINA, so the registry decides; backend NOT_SET
   * and frontend a non-China region returns false.
   */
  private fun isShowRegionMismatch(
    backendRegion: Region?,
    frontendRegion: Region,
  ): Boolean {
    if (FrontendProcessInfo.isController()) {
      val bothRegions = listOfNotNull(backendRegion, frontendRegion)
      if (bothRegions.any { it == Region.NOT_SET }) {
        if (bothRegions.none { it == Region.CHINA }) {
          // A side without a region only counts when China is involved
          return false
        }
      }
      return Registry.`is`("rdct.restart.on.region.mismatch", true)
    }
    return false
  }

  /**
   * Prefers the name from the available-locales map and otherwise uses the English display name,
   * such as "German" for the tag "de". The pair is frontend first, backend second.
   */
  private fun getLanguageNames(mismatchInfo: MismatchInfo): Pair<String, String> {
    val (_, availableLocalesMap) = LocalizationUtil.getAllAvailableLocales()
    val frontendLanguage = availableLocalesMap[mismatchInfo.frontendLocale] ?: mismatchInfo.frontendLocale.getDisplayLanguage(Locale.ENGLISH)
    val backendLanguage = availableLocalesMap[mismatchInfo.backendLocale] ?: mismatchInfo.backendLocale.getDisplayLanguage(Locale.ENGLISH)
    return frontendLanguage to backendLanguage
  }

  /**
   * Accepting pushes the frontend's settings to the backend. Declining makes the frontend take the
   * backend locale and tells the backend that locale before restarting it.
   */
  internal fun showRestartDialogLanguageRemoteDev(session: ClientAppSession, model: SettingsModel, mismatchInfo: MismatchInfo) {
    val (frontendLanguage, backendLanguage) = getLanguageNames(mismatchInfo)

    val dialog = createMismatchDialog(frontendLanguage, backendLanguage)
    application.invokeLater {
      if (dialog.showAndGet()) {
        applyToBackendAndRestartBoth(model, session)
      }
      else {
        applyToFrontendAndRestart(model, session, mismatchInfo, setBackendRegion = true)
      }
    }
  }

  /**
   * Only YES changes anything, by adopting the backend locale and restarting this application; No
   * and Cancel leave both sides as they are.
   */
  internal fun showRestartDialogLanguageCodeWithMe(session: ClientAppSession, model: SettingsModel, mismatchInfo: MismatchInfo) {
    val (frontendLanguage, backendLanguage) = getLanguageNames(mismatchInfo)

    val message = PlatformFrontendSplitBundle.message("dialog.text.cwm.client.locale.mismatch", frontendLanguage, backendLanguage)
    val title = PlatformFrontendSplitBundle.message("dialog.title.language.mismatch")
    application.invokeLater {
      val messageResult = Messages.showYesNoCancelDialog(message, title, AllIcons.General.QuestionDialog)
      if (messageResult == Messages.YES) {
        applyToFrontendAndRestart(model, session, mismatchInfo, setBackendRegion = false)
      }
    }
  }

  /**
   * A guest whose backend region was not recognised gets no dialog at all.
   */
  internal fun showRestartDialogRegion(session: ClientAppSession, model: SettingsModel, mismatchInfo: MismatchInfo) {
    if (FrontendProcessInfo.isGuest() && mismatchInfo.backendRegion == null) return

    val isRemoteDev = FrontendProcessInfo.isController()
    val frontendDisplayName = mismatchInfo.frontendRegion.displayName
    // An unrecognised backend region is shown by its raw name in quotes.
    val backendDisplayName = mismatchInfo.backendRegion?.displayName ?: "\"${mismatchInfo.fallbackBackendRegionName}\""
    val title = PlatformFrontendSplitBundle.message("dialog.title.region.mismatch")

    val message = if (isRemoteDev) {
      PlatformFrontendSplitBundle.message("dialog.text.client.region.mismatch", frontendDisplayName, backendDisplayName)
    }
    else {
      PlatformFrontendSplitBundle.message("dialog.text.cwm.client.region.mismatch", frontendDisplayName, backendDisplayName)
    }

    application.invokeLater {
      // The controller gets no choice: after the info message, the frontend's settings are always
      // pushed to the backend.
      if (isRemoteDev) {
        Messages.showInfoMessage(message, title)
        applyToBackendAndRestartBoth(model, session)
      } else {
        val messageResult = Messages.showYesNoCancelDialog(message, title, AllIcons.General.QuestionDialog)
        if (messageResult == Messages.YES) {
          applyToFrontendAndRestart(model, session, mismatchInfo, setBackendRegion = false)
        }
      }
    }
  }

  /**
   * Reads the frontend's current locale and region at call time rather than from MismatchInfo,
   * then asks the backend to restart.
   */
  private fun applyToBackendAndRestartBoth(model: SettingsModel, session: ClientAppSession) {
    model.frontendLocaleAndRegion.set(
      LocaleAndRegionModel(
        LocalizationUtil.getLocale().toLanguageTag(),
        RegionSettings.getRegion().externalName(),
      )
    )
    ThinClientPluginSyncProtocolHelper.requestBackendRestart(session.getProtocol(), isProjectSwitch = false)
  }

  /**
   * With setBackendRegion, the frontend stores the backend locale, sends it to the backend with
   * the frontend's region and restarts the backend; otherwise it restarts this application.
   */
  private fun applyToFrontendAndRestart(
    model: SettingsModel,
    session: ClientAppSession,
    mismatchInfo: MismatchInfo,
    setBackendRegion: Boolean,
  ) {
    val localizationStateService = LocalizationStateService.getInstance()
    // Without the service nothing is changed and no restart happens.
    if (localizationStateService == null) {
      logger.error("Failed to get LocalizationStateService, can't update frontend locale")
      return
    }

    localizationStateService.setSelectedLocale(mismatchInfo.backendLocale.toLanguageTag())

    if (setBackendRegion) {
      model.frontendLocaleAndRegion.set(
        LocaleAndRegionModel(
          mismatchInfo.backendLocale.toLanguageTag(),
          RegionSettings.getRegion().externalName(),
        )
      )
      ThinClientPluginSyncProtocolHelper.requestBackendRestart(session.getProtocol(), isProjectSwitch = false)
    }
    else {
      getApplicationEx().restart(true)
    }
  }

  /**
   * Both language names go to MismatchDialog as label texts, together with the title and icon.
   */
  private fun createMismatchDialog(frontendLanguage: String, backendLanguage: String): MismatchDialog {
    val title = PlatformFrontendSplitBundle.message("dialog.title.rd.language.mismatch")

    val labelSizes = arrayOf(
      frontendLanguage,
      backendLanguage,
    )

    return MismatchDialog(
      frontendLanguage,
      backendLanguage,
      title,
      labelSizes,
      AllIcons.General.QuestionDialog,
    )
  }

  /**
   * Both sides' settings from one backend update; backendRegion is null when the backend's region
   * name matched no Region.
   */
  internal data class MismatchInfo(
    val backendLocale: Locale,
    val frontendLocale: Locale,
    val backendRegion: Region?,
    val frontendRegion: Region,
    val fallbackBackendRegionName: String,
  )

  companion object {
    private const val MAX_LINE_LENGTH = 55
  }
}
