// Stand-in for the ellaza HTTP SDK (an outside library): its shared JSON format
package cloud.ellaza.sdk.json

import kotlinx.serialization.json.Json

/** Unknown keys are skipped and defaults are written, as the generated models expect. */
val defaultKotlinxJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
    isLenient = true
}
