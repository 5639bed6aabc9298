/*
 * Converts account-service data between the IDE's JBAccountInfoService and EndUserAgreement types
 * and the rd protocol model classes, so the data can cross the protocol and be rebuilt on the
 * other side. Each type has a toModel that builds the protocol model and a fromModel that rebuilds
 * the service value. Composite conversions delegate to the element conversions for users, OAuth
 * providers, licenses and agreement documents. Service-side whens have no else branch, while
 * model-side result whens end in an else that throws.
 */
package com.jetbrains.rd.platform.codeWithMe.jba

import com.intellij.ide.gdpr.EndUserAgreement
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.AccessTokenResultModel
import com.jetbrains.rd.ide.model.AccessTokenResult_AccessTokenModel
import com.jetbrains.rd.ide.model.AccessTokenResult_AuthRequiredModel
import com.jetbrains.rd.ide.model.AccessTokenResult_RequestFailedModel
import com.jetbrains.rd.ide.model.AgreementAcceptanceResultModel
import com.jetbrains.rd.ide.model.AgreementAcceptanceResult_AckAcceptedModel
import com.jetbrains.rd.ide.model.AgreementAcceptanceResult_LoginRequiredModel
import com.jetbrains.rd.ide.model.AgreementAcceptanceResult_RequestFailedModel
import com.jetbrains.rd.ide.model.AgreementDocumentModel
import com.jetbrains.rd.ide.model.JbaLicenseModel
import com.jetbrains.rd.ide.model.JbaOAuthProviderModel
import com.jetbrains.rd.ide.model.JbaServiceConfigurationModel
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseKindModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LicenseListResult_LicenseListModel
import com.jetbrains.rd.ide.model.LicenseListResult_LoginRequiredModel
import com.jetbrains.rd.ide.model.LicenseListResult_RequestDeclinedModel
import com.jetbrains.rd.ide.model.LicenseListResult_RequestFailedModel
import com.jetbrains.rd.ide.model.LicensePackKindModel
import com.jetbrains.rd.ide.model.LicenseeTypeModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.ide.model.LoginResult_FailedModel
import com.jetbrains.rd.ide.model.LoginResult_SuccessfulModel
import java.util.Date

/**
 * Copies the four user fields by position, and the reverse below uses the same order, so
 * reordering either constructor's parameters could swap same-typed strings without a compile
 * error.
 */
fun JBAccountInfoService.JBAData.toModel() = JbaUserModel(id, loginName, email, presentableName)

fun JbaUserModel.fromModel() = JBAccountInfoService.JBAData(id, loginName, email, presentableName)

/**
 * Each provider goes through JbaOAuthProviderModel.fromModel, keeping list order; an empty
 * provider list gives an empty list.
 */
fun JbaServiceConfigurationModel.fromModel() = JBAccountInfoService.JbaServiceConfiguration(
  accountUrl,
  signupUrl,
  paymentMethodsUrl,
  jcpApiBaseUrl,
  authProviders.map { it.fromModel() }
)

/**
 * The service configuration exposes accessor methods rather than properties, so each URL and the
 * provider list are read through calls here.
 */
fun JBAccountInfoService.JbaServiceConfiguration.toModel() = JbaServiceConfigurationModel(
  accountUrl(),
  signupUrl(),
  paymentMethodsUrl(),
  jcpApiBaseUrl(),
  authProviders().map { it.toModel() }
)

/**
 * Maps the id, name and both logo URLs one to one; the reverse below takes the same four values in
 * the same order.
 */
fun JBAccountInfoService.JbaOAuthProvider.toModel() = JbaOAuthProviderModel(id(), name(), logoUrl(), logoDarkUrl())

fun JbaOAuthProviderModel.fromModel() = JBAccountInfoService.JbaOAuthProvider(id, name, logoUrl, logoDarkUrl)

/**
 * The when is used as an expression with no else, so adding a LoginMode constant stops compilation
 * until it gets a mapping here and in the reverse below.
 */
fun JBAccountInfoService.LoginMode.toModel(): LoginModeModel = when (this) {
  JBAccountInfoService.LoginMode.AUTO -> LoginModeModel.AUTO
  JBAccountInfoService.LoginMode.MANUAL -> LoginModeModel.MANUAL
}

fun LoginModeModel.fromModel(): JBAccountInfoService.LoginMode = when (this) {
  LoginModeModel.AUTO -> JBAccountInfoService.LoginMode.AUTO
  LoginModeModel.MANUAL -> JBAccountInfoService.LoginMode.MANUAL
}

/**
 * Has no else branch, so the compiler proves the two subclasses cover every LoginResult; a
 * successful login carries its user, converted via JBAData.toModel.
 */
fun JBAccountInfoService.LoginResult.toModel(): LoginResultModel = when (this) {
  is JBAccountInfoService.LoginResult.LoginSuccessful -> LoginResult_SuccessfulModel(jbaUser().toModel())
  is JBAccountInfoService.LoginResult.LoginFailed -> LoginResult_FailedModel(errorMessage())
}

/**
 * The model-side when needs an else; any other LoginResultModel subclass throws
 * IllegalStateException with the model's string form in the message.
 */
fun LoginResultModel.fromModel(): JBAccountInfoService.LoginResult = when (this) {
  is LoginResult_SuccessfulModel -> JBAccountInfoService.LoginResult.LoginSuccessful(jbaUser.fromModel())
  is LoginResult_FailedModel -> JBAccountInfoService.LoginResult.LoginFailed(errorMessage)
  else -> error("Unknown login result model: $this")
}

/**
 * A null expiry stays null; a present Instant becomes a Date, which keeps only milliseconds, so a
 * round trip through fromModel drops finer precision, and Date.from throws
 * IllegalArgumentException for an instant outside Date's range.
 */
fun JBAccountInfoService.JbaLicense.toModel() = JbaLicenseModel(
  licenseId(),
  jbaUserId(),
  licenseKind().toModel(),
  licensePack().toModel(),
  licenseeType().toModel(),
  licensedTo(),
  expiresOn()?.let { Date.from(it) }
)

/**
 * JbaLicense takes licensee type before pack, while JbaLicenseModel takes pack before licensee
 * type, so each call follows its own constructor's order.
 */
fun JbaLicenseModel.fromModel() = JBAccountInfoService.JbaLicense(
  licenseId,
  jbaUserId,
  licenseKind.fromModel(),
  licenseeType.fromModel(),
  licensePack.fromModel(),
  licensedTo,
  expiresOn?.toInstant()
)

/**
 * Maps each license kind to the constant of the same name; the reverse below keeps the pairing one
 * to one.
 */
fun JBAccountInfoService.LicenseKind.toModel(): LicenseKindModel = when (this) {
  JBAccountInfoService.LicenseKind.STANDARD -> LicenseKindModel.STANDARD
  JBAccountInfoService.LicenseKind.TRIAL -> LicenseKindModel.TRIAL
  JBAccountInfoService.LicenseKind.FREE -> LicenseKindModel.FREE
}

fun LicenseKindModel.fromModel(): JBAccountInfoService.LicenseKind = when (this) {
  LicenseKindModel.STANDARD -> JBAccountInfoService.LicenseKind.STANDARD
  LicenseKindModel.TRIAL -> JBAccountInfoService.LicenseKind.TRIAL
  LicenseKindModel.FREE -> JBAccountInfoService.LicenseKind.FREE
}

/**
 * All six licensee types map to the same-named constant, UNKNOWN included, so no value is lost on
 * either side.
 */
fun JBAccountInfoService.LicenseeType.toModel(): LicenseeTypeModel = when (this) {
  JBAccountInfoService.LicenseeType.UNKNOWN -> LicenseeTypeModel.UNKNOWN
  JBAccountInfoService.LicenseeType.COMPANY -> LicenseeTypeModel.COMPANY
  JBAccountInfoService.LicenseeType.INDIVIDUAL -> LicenseeTypeModel.INDIVIDUAL
  JBAccountInfoService.LicenseeType.STUDENT -> LicenseeTypeModel.STUDENT
  JBAccountInfoService.LicenseeType.OPENSOURCE -> LicenseeTypeModel.OPENSOURCE
  JBAccountInfoService.LicenseeType.CLASSROOM -> LicenseeTypeModel.CLASSROOM
}

fun LicenseeTypeModel.fromModel(): JBAccountInfoService.LicenseeType = when (this) {
  LicenseeTypeModel.UNKNOWN -> JBAccountInfoService.LicenseeType.UNKNOWN
  LicenseeTypeModel.COMPANY -> JBAccountInfoService.LicenseeType.COMPANY
  LicenseeTypeModel.INDIVIDUAL -> JBAccountInfoService.LicenseeType.INDIVIDUAL
  LicenseeTypeModel.STUDENT -> JBAccountInfoService.LicenseeType.STUDENT
  LicenseeTypeModel.OPENSOURCE -> JBAccountInfoService.LicenseeType.OPENSOURCE
  LicenseeTypeModel.CLASSROOM -> JBAccountInfoService.LicenseeType.CLASSROOM
}

/**
 * NONE is an ordinary constant here and maps like the packs, not to null.
 */
fun JBAccountInfoService.LicensePack.toModel(): LicensePackKindModel = when (this) {
  JBAccountInfoService.LicensePack.ALL_PRODUCTS_PACK -> LicensePackKindModel.ALL_PRODUCTS_PACK
  JBAccountInfoService.LicensePack.DOTULTIMATE -> LicensePackKindModel.DOTULTIMATE
  JBAccountInfoService.LicensePack.STUDENT -> LicensePackKindModel.STUDENT
  JBAccountInfoService.LicensePack.NONE -> LicensePackKindModel.NONE
}

fun LicensePackKindModel.fromModel(): JBAccountInfoService.LicensePack = when (this) {
  LicensePackKindModel.ALL_PRODUCTS_PACK -> JBAccountInfoService.LicensePack.ALL_PRODUCTS_PACK
  LicensePackKindModel.DOTULTIMATE -> JBAccountInfoService.LicensePack.DOTULTIMATE
  LicensePackKindModel.STUDENT -> JBAccountInfoService.LicensePack.STUDENT
  LicensePackKindModel.NONE -> JBAccountInfoService.LicensePack.NONE
}

/**
 * AuthRequired lies outside the LicenseListResult hierarchy yet is matched as one of its cases,
 * and becomes a payload-free LoginRequiredModel; a declined request keeps its error code and
 * message, a failed one only its message.
 */
fun JBAccountInfoService.LicenseListResult.toModel(): LicenseListResultModel = when (this) {
  is JBAccountInfoService.LicenseListResult.LicenseList -> LicenseListResult_LicenseListModel(licenses().map { it.toModel() })
  is JBAccountInfoService.AuthRequired -> LicenseListResult_LoginRequiredModel()
  is JBAccountInfoService.LicenseListResult.RequestDeclined -> LicenseListResult_RequestDeclinedModel(errorCode(), message())
  is JBAccountInfoService.LicenseListResult.RequestFailed -> LicenseListResult_RequestFailedModel(errorMessage())
}

/**
 * A login-required model always maps back to the single AuthRequired object, the same value also
 * returned for agreement and access-token results, so that object must satisfy all three result
 * types.
 */
fun LicenseListResultModel.fromModel(): JBAccountInfoService.LicenseListResult = when (this) {
  is LicenseListResult_LicenseListModel -> JBAccountInfoService.LicenseListResult.LicenseList(licenses.map { it.fromModel() })
  is LicenseListResult_LoginRequiredModel -> JBAccountInfoService.AuthRequired
  is LicenseListResult_RequestDeclinedModel -> JBAccountInfoService.LicenseListResult.RequestDeclined(errorCode, message)
  is LicenseListResult_RequestFailedModel -> JBAccountInfoService.LicenseListResult.RequestFailed(errorMessage)
  else -> error("Unknown license list result model: $this")
}

/**
 * A document carries only its name and text.
 */
fun EndUserAgreement.Document.toModel() = AgreementDocumentModel(name, text)

fun AgreementDocumentModel.fromModel() = EndUserAgreement.Document(name, text)

/**
 * AckAccepted may hold a newer document to show; a null one passes through as null, and the
 * reverse below keeps it null as well.
 */
fun JBAccountInfoService.AgreementAcceptanceResult.toModel(): AgreementAcceptanceResultModel = when (this) {
  is JBAccountInfoService.AgreementAcceptanceResult.AckAccepted -> AgreementAcceptanceResult_AckAcceptedModel(newerDocument()?.toModel())
  is JBAccountInfoService.AgreementAcceptanceResult.RequestFailed -> AgreementAcceptanceResult_RequestFailedModel(errorMessage())
  is JBAccountInfoService.AuthRequired -> AgreementAcceptanceResult_LoginRequiredModel()
}

fun AgreementAcceptanceResultModel.fromModel(): JBAccountInfoService.AgreementAcceptanceResult = when (this) {
  is AgreementAcceptanceResult_AckAcceptedModel -> JBAccountInfoService.AgreementAcceptanceResult.AckAccepted(newerDocument?.fromModel())
  is AgreementAcceptanceResult_RequestFailedModel -> JBAccountInfoService.AgreementAcceptanceResult.RequestFailed(errorMessage)
  is AgreementAcceptanceResult_LoginRequiredModel -> JBAccountInfoService.AuthRequired
  else -> error("Unknown agreement acceptance result model: $this")
}

/**
 * A failed token request keeps both the HTTP status code and the message; AuthRequired again maps
 * to a payload-free model.
 */
fun JBAccountInfoService.AccessTokenResult.toModel(): AccessTokenResultModel = when (this) {
  is JBAccountInfoService.AccessTokenResult.AccessToken -> AccessTokenResult_AccessTokenModel(accessToken())
  is JBAccountInfoService.AccessTokenResult.RequestFailed -> AccessTokenResult_RequestFailedModel(httpStatusCode(), message())
  is JBAccountInfoService.AuthRequired -> AccessTokenResult_AuthRequiredModel()
}

/**
 * Any unrecognized AccessTokenResultModel subclass reaches the else branch and throws
 * IllegalStateException rather than producing a default result.
 */
fun AccessTokenResultModel.fromModel(): JBAccountInfoService.AccessTokenResult = when (this) {
  is AccessTokenResult_AccessTokenModel -> JBAccountInfoService.AccessTokenResult.AccessToken(accessToken)
  is AccessTokenResult_RequestFailedModel -> JBAccountInfoService.AccessTokenResult.RequestFailed(httpStatusCode, message)
  is AccessTokenResult_AuthRequiredModel -> JBAccountInfoService.AuthRequired
  else -> error("Unknown access token result model: $this")
}
