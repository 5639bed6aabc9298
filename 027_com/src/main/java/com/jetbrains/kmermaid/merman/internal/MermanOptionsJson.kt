package com.jetbrains.kmermaid.merman.internal

import com.jetbrains.kmermaid.MermaidRenderOptions
import com.jetbrains.kmermaid.MermaidTheme
import com.jetbrains.kmermaid.MermaidThemeAppearance
import com.jetbrains.kmermaid.merman.MermanFontOverrides
import com.jetbrains.kmermaid.merman.MermanRenderOptions
import com.jetbrains.kmermaid.merman.MermanThemeOverrides
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val OPTIONS_SCHEMA_VERSION = 2

/**
 * Site-config keys marked as `secure` when [MermanFontOverrides.ignoreDiagramFonts] is on, so that
 * diagrams cannot override them.
 */
private val HARDENED_SECURE_KEYS =
    listOf(
        "secure",
        "securityLevel",
        "startOnLoad",
        "maxTextSize",
        "suppressErrorRendering",
        "maxEdges",
        "themeCSS",
    )

/**
 * C4 element types, each followed by its `external_` variant; every one gets a `<type>FontFamily`
 * key in the `c4` site config.
 */
private val C4_ELEMENT_TYPES =
    listOf(
        "person",
        "system",
        "system_db",
        "system_queue",
        "container",
        "container_db",
        "container_queue",
        "component",
        "component_db",
        "component_queue",
    ).flatMap { listOf(it, "external_$it") }

/**
 * Number of `actorN` theme variables filled from the actor series colours.
 */
private const val JOURNEY_ACTOR_SLOTS = 6

/**
 * Builds the JSON object passed to merman as render options: the schema `version`, the forwarded
 * theme under `presentation`, font and series settings under `site_config`, and the `svg` options
 * (pipeline and root background colour).
 */
internal fun toMermanOptionsJson(
    options: MermaidRenderOptions,
    mermanOptions: MermanRenderOptions,
): String {
    val root = jsonFields("version" to JsonPrimitive(OPTIONS_SCHEMA_VERSION))
    val theme = options.theme
    val overrides = mermanOptions.themeOverrides
    val series = seriesColors(theme, overrides)

    // Presentation is omitted entirely when neither a theme nor overrides are given.
    if (theme != null || overrides != null) {
        root["presentation"] =
            JsonObject(
                jsonFields(
                    "theme" to themeJson(theme, overrides, series.sections),
                ),
            )
    }

    // The theme font family fills the C4 and journey font keys that have no explicit override;
    // gantt gets no such fallback.
    val siteConfig = mermanOptions.fontOverrides.toMermanSiteConfig(theme?.fontFamily)
    putSeriesThemeVariables(siteConfig, series)
    putIfNotEmpty(root, "site_config", siteConfig)

    val svg = jsonFields("pipeline" to JsonPrimitive(mermanOptions.pipeline.optionValue))
    putIfNotNull(svg, "root_background_color", theme?.canvas)
    // The svg object is always present because the pipeline is always set.
    root["svg"] = JsonObject(svg)

    return JsonObject(root).toString()
}

private fun themeJson(
    theme: MermaidTheme?,
    overrides: MermanThemeOverrides?,
    seriesPalette: List<String>,
): JsonObject {
    val fields = jsonFields()
    putIfNotNull(fields, "appearance", theme?.appearance?.optionValue)
    putIfNotNull(fields, "font_family", theme?.fontFamily)
    // A numeric size is sent as a CSS string, e.g. 14 becomes "14px".
    putIfNotNull(fields, "font_size", theme?.fontSize?.let { "${it}px" })
    val roles = jsonFields()
    putIfNotNull(roles, "canvas", theme?.canvas)
    putIfNotNull(roles, "surface", theme?.surface)
    putIfNotNull(roles, "surface-alt", theme?.surfaceAlt)
    putIfNotNull(roles, "surface-muted", theme?.surfaceMuted)
    putIfNotNull(roles, "text", theme?.text)
    putIfNotNull(roles, "border", theme?.border)
    putIfNotNull(roles, "line", theme?.line)
    putIfNotNull(roles, "edge-label-background", theme?.edgeLabelBackground)
    putIfNotNull(roles, "cluster-background", theme?.clusterBackground)
    putIfNotNull(roles, "cluster-border", theme?.clusterBorder)
    putIfNotNull(roles, "note-background", theme?.noteBackground)
    putIfNotNull(roles, "note-border", theme?.noteBorder)
    putIfNotNull(roles, "actor-background", theme?.actorBackground)
    putIfNotNull(roles, "actor-border", theme?.actorBorder)
    putIfNotNull(roles, "activation-background", theme?.activationBackground)
    putIfNotNull(roles, "activation-border", theme?.activationBorder)
    putIfNotNull(roles, "subtle-text", overrides?.subtleText)
    putIfNotNull(roles, "note-text", overrides?.noteText)
    putIfNotNull(roles, "actor-text", overrides?.actorText)
    putIfNotNull(roles, "error", overrides?.error)
    putIfNotNull(roles, "warning", overrides?.warning)
    putIfNotNull(roles, "success", overrides?.success)
    putIfNotEmpty(fields, "roles", roles)
    if (seriesPalette.isNotEmpty()) fields["series_palette"] = jsonArray(seriesPalette)
    return JsonObject(fields)
}

private fun seriesColors(
    theme: MermaidTheme?,
    overrides: MermanThemeOverrides?,
): SeriesColors {
    // A non-empty override palette is returned as given, so no colours are derived from the theme;
    // an empty list counts as absent.
    overrides?.seriesPalette?.takeIf { it.isNotEmpty() }?.let { return SeriesColors(it) }

    val tints = listOfNotNull(theme?.surfaceAlt, theme?.surfaceMuted, theme?.surface).distinct()
    // Fewer than two distinct surface tints yields no palette rather than a one-colour series.
    val surfaces = SeriesColors(tints.takeIf { it.size >= 2 } ?: emptyList())

    // Without a parseable canvas and text colour only the surface tints can be offered.
    val canvasRgb = parseHexColor(theme?.canvas) ?: return surfaces
    val textRgb = parseHexColor(theme?.text) ?: return surfaces
    // Accent order sets priority: distinctColors keeps the first of any near-identical pair, and
    // actors scan the accents reversed so they favour different accents than sections and plot.
    val accents = accentColors(theme, overrides)

    // Section fills: tints of each accent over the canvas that keep the text readable.
    val sections =
        distinctColors(accents.map { sectionFill(it, canvasRgb, textRgb) }).takeIf { it.size >= 2 }
            ?: return surfaces

    // Actor colours must also stay apart from the section fills; plot colours only need to be
    // visible on the canvas.
    val actors =
        distinctColors(accents.asReversed().map { visibleShade(it, canvasRgb, textRgb, sections) })
            .takeIf { it.size >= 2 }
            ?: emptyList()
    // An empty distinct list makes every visible shade acceptable, so plot colours only need
    // canvas contrast.
    val plot =
        distinctColors(accents.map { visibleShade(it, canvasRgb, textRgb, emptyList()) })
            .takeIf { it.size >= 2 }
            ?: emptyList()

    return SeriesColors(
        sections = sections.map { it.toHex() },
        actors = actors.map { it.toHex() },
        plot = plot.map { it.toHex() },
    )
}

private fun putSeriesThemeVariables(
    siteConfig: MutableMap<String, JsonElement>,
    series: SeriesColors,
) {
    if (series.actors.isEmpty() && series.plot.isEmpty()) return

    // objectFields copies any existing themeVariables, so keys already present are kept and only
    // the actor and xyChart entries are added or replaced.
    val themeVariables = siteConfig.objectFields("themeVariables")
    series.actors.takeIf { it.isNotEmpty() }?.let { actors ->
        repeat(JOURNEY_ACTOR_SLOTS) { slot ->
            themeVariables["actor$slot"] = JsonPrimitive(actors[slot % actors.size])
        }
    }
    if (series.plot.isNotEmpty()) {
        val xyChart = themeVariables.objectFields("xyChart")
        // The plot palette is sent as one comma-separated string, e.g. "#112233,#445566".
        xyChart["plotColorPalette"] = JsonPrimitive(series.plot.joinToString(","))
        themeVariables["xyChart"] = JsonObject(xyChart)
    }
    siteConfig["themeVariables"] = JsonObject(themeVariables)
}

private fun accentColors(
    theme: MermaidTheme?,
    overrides: MermanThemeOverrides?,
): List<Rgb> =
    listOfNotNull(
        theme?.clusterBorder,
        theme?.actorBorder,
        theme?.noteBorder,
        theme?.activationBorder,
        overrides?.success,
        overrides?.warning,
        overrides?.error,
        theme?.line,
    ).mapNotNull(::parseHexColor)

private const val SERIES_MIN_TEXT_CONTRAST = 4.5

/** Minimum contrast of a series colour against the canvas. */
private const val SERIES_MIN_CANVAS_CONTRAST = 3.0

/**
 * Shared threshold, in Rgb.distance units, for deduplicating series colours and for keeping actors
 * apart from section fills.
 */
private const val SERIES_MIN_DISTANCE = 0.06

/**
 * With 100 steps the accent is mixed in 1% increments; index 0 is excluded, so a pure canvas
 * colour is never offered as a fill.
 */
private const val SERIES_TINT_STEPS = 100

/**
 * Runs from 0 to 100 inclusive, so both the unchanged accent and the pure text colour are
 * candidates.
 */
private const val SHADE_STEPS = 100

/**
 * Picks a section fill for [accent] by mixing it over the canvas, from the full accent down to the
 * lightest tint.
 *
 * Only tints whose contrast with the text reaches [SERIES_MIN_TEXT_CONTRAST] are considered; the
 * first of them that is also visible on the canvas ([SERIES_MIN_CANVAS_CONTRAST]) wins, otherwise
 * the first readable tint, otherwise the accent itself.
 */
private fun sectionFill(
    accent: Rgb,
    canvasRgb: Rgb,
    textRgb: Rgb,
): Rgb {
    val tints =
        (SERIES_TINT_STEPS downTo 1)
            .map { index ->
                canvasRgb.mix(accent, index.toDouble() / SERIES_TINT_STEPS).rounded()
            }.filter { it.contrast(textRgb) >= SERIES_MIN_TEXT_CONTRAST }
    // Fallback order: visible and readable, then readable only, then the raw accent when no tint
    // passes the text contrast.
    return tints.firstOrNull { it.contrast(canvasRgb) >= SERIES_MIN_CANVAS_CONTRAST }
        ?: tints.firstOrNull()
        ?: accent
}

/**
 * Resolves [accent] to the first shade, mixing toward the text colour, that is visible on the
 * canvas ([SERIES_MIN_CANVAS_CONTRAST]) and at least [SERIES_MIN_DISTANCE] away from every colour
 * in [distinct]; falls back to the text colour.
 */
private fun visibleShade(
    accent: Rgb,
    canvasRgb: Rgb,
    textRgb: Rgb,
    distinct: List<Rgb>,
): Rgb {
    // Scan from the accent itself toward the text colour.
    val shades =
        (0..SHADE_STEPS)
            .map { index ->
                accent.mix(textRgb, index.toDouble() / SHADE_STEPS).rounded()
            }.filter { it.contrast(canvasRgb) >= SERIES_MIN_CANVAS_CONTRAST }
    // The text colour is the fallback when no shade is both visible and far enough from the given
    // colours.
    return shades.firstOrNull { candidate -> distinct.all { candidate.distance(it) >= SERIES_MIN_DISTANCE } }
        ?: textRgb
}

/**
 * Greedy and order-dependent: a candidate is kept only if it is at least SERIES_MIN_DISTANCE from
 * every colour already kept.
 */
private fun distinctColors(colors: List<Rgb>): List<Rgb> =
    colors.fold(emptyList()) { kept, candidate ->
        if (kept.all { it.distance(candidate) >= SERIES_MIN_DISTANCE }) kept + candidate else kept
    }

private fun parseHexColor(value: String?): Rgb? {
    val raw = value?.trim() ?: return null
    if (!raw.startsWith("#")) return null
    val hex = raw.substring(1)
    // Any non-hex character rejects the whole value; a bare "#" has length 0 and falls to the null
    // branch.
    if (hex.any { it.digitToIntOrNull(16) == null }) return null
    val parts =
        when (hex.length) {
            // Short forms double each digit and the alpha digit is dropped: "#abc" becomes aa, bb,
            // cc, which is (170, 187, 204). Eight-digit forms likewise lose their alpha pair.
            3, 4 -> hex.take(3).map { "$it$it" }
            6, 8 -> hex.take(6).chunked(2)
            else -> return null
        }
    return Rgb(parts[0].toInt(16), parts[1].toInt(16), parts[2].toInt(16))
}

private fun MermanFontOverrides?.toMermanSiteConfig(themeFontFamily: String?): MutableMap<String, JsonElement> {
    val root = jsonFields()

    // An explicit C4 font wins over the theme's family; the element font applies to every element
    // type, boundary and message text get their own keys.
    val c4Element = this?.c4Element ?: themeFontFamily
    val c4 = jsonFields()
    if (c4Element != null) {
        C4_ELEMENT_TYPES.forEach { type -> c4["${type}FontFamily"] = JsonPrimitive(c4Element) }
    }
    putIfNotNull(c4, "boundaryFontFamily", this?.c4Boundary ?: themeFontFamily)
    putIfNotNull(c4, "messageFontFamily", this?.c4Message ?: themeFontFamily)
    putIfNotEmpty(root, "c4", c4)
    val journey = jsonFields()
    putIfNotNull(journey, "taskFontFamily", this?.journeyTask ?: themeFontFamily)
    putIfNotNull(journey, "titleFontFamily", this?.journeyTitle ?: themeFontFamily)
    journey.takeIf { it.isNotEmpty() }?.let { root["journey"] = JsonObject(it) }
    val gantt = jsonFields()
    putIfNotNull(gantt, "fontFamily", this?.gantt)
    putIfNotEmpty(root, "gantt", gantt)

    // The enforced family is inserted verbatim into a universal selector with !important,
    // overriding every element's font.
    val enforced = this?.enforced?.let { "*{font-family:$it !important;}" }
    putIfNotNull(root, "themeCSS", enforced)

    // When diagram fonts are ignored, the hardened keys and every diagram font key are marked
    // secure so diagrams cannot override them.
    if (this?.ignoreDiagramFonts == true) {
        // The secure list is rebuilt on each call and replaces any existing "secure" entry.
        root["secure"] = jsonArray(HARDENED_SECURE_KEYS + diagramFontKeys())
    }
    return root
}

/**
 * The font family keys a diagram could set, including the per-element C4 keys.
 */
private fun diagramFontKeys(): List<String> =
    listOf(
        "fontFamily",
        "actorFontFamily",
        "noteFontFamily",
        "messageFontFamily",
        "boundaryFontFamily",
        "taskFontFamily",
        "titleFontFamily",
    ) + C4_ELEMENT_TYPES.map { "${it}FontFamily" }

/**
 * linkedMapOf keeps insertion order, so JSON keys serialize in the order they were added;
 * re-putting a key keeps its original position.
 */
private fun jsonFields(vararg fields: Pair<String, JsonElement>): LinkedHashMap<String, JsonElement> = linkedMapOf(*fields)

private fun jsonArray(values: List<String>): JsonArray = JsonArray(values.map(::JsonPrimitive))

/**
 * A value under key that is not a JSON object is discarded and replaced by a fresh map.
 */
private fun MutableMap<String, JsonElement>.objectFields(key: String): LinkedHashMap<String, JsonElement> =
    ((this[key] as? JsonObject)?.let { LinkedHashMap(it) }) ?: jsonFields()

private fun putIfNotEmpty(
    target: MutableMap<String, JsonElement>,
    key: String,
    value: Map<String, JsonElement>,
) {
    if (value.isNotEmpty()) target[key] = JsonObject(value)
}

private val MermaidThemeAppearance.optionValue: String
    get() =
        when (this) {
            MermaidThemeAppearance.LIGHT -> "light"
            MermaidThemeAppearance.DARK -> "dark"
        }

private fun putIfNotNull(
    target: MutableMap<String, JsonElement>,
    key: String,
    value: String?,
) {
    if (value != null) target[key] = JsonPrimitive(value)
}
