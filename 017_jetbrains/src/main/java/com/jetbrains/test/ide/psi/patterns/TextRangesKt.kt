package com.jetbrains.test.ide.psi.patterns

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.TextRange.EMPTY_RANGE
import com.intellij.util.text.TextRangeUtils
import java.util.regex.MatchResult
import java.util.regex.Matcher

/**
 * @return [NamedTextRange] with the name set to [name]
 */
fun TextRange.named(name: String) =
    if (this.endOffset >= 0 && startOffset in 0..endOffset) NamedTextRange(
        name, startOffset, endOffset
    )
    else
        NamedTextRange(name, 0, 0)

/**
 * @return [TextRange] of a named group with the name [groupName].
 */
fun Matcher.groupRange(groupName: String) =
    (if (matches()) {
        // `matches()` requires the whole input to match. If it fails, the range falls back to
        // EMPTY_RANGE under the same name.
        val start = start(groupName)
        val end = end(groupName)
        // A group that did not take part reports -1. The guard keeps such groups as EMPTY_RANGE,
        // e.g. a group at 4..9 gives from(4, 5).
        if (start in 0..end) TextRange.from(start, end - start) else EMPTY_RANGE
    } else EMPTY_RANGE)
        .named(groupName)

/**
 * @return [TextRange] of the whole matched part by a [MatchResult]
 */
fun MatchResult.getEntireMatchRange() = textRange(0)

/**
 * Convenient extension to obtain [TextRange] of [groupNumber] in [MatchResult]
 */
fun MatchResult.textRange(groupNumber: Int): TextRange {
    val start = start(groupNumber)
    val end = this.end(groupNumber)
    // Offsets of a non-participating group are -1. Mapping them to EMPTY_RANGE keeps
    // TextRange.create from receiving negative bounds.
    return if ((end >= 0) && (start in 0..end))
        TextRange.create(start, end)
    else
        EMPTY_RANGE
}

/**
 * Obtain a text range of a first match produced by a [Matcher]
 *
 * @return text range for the whole match or empty text range
 */
fun Matcher.firstMatchRange() =
    with(results().findFirst()) { if (isEmpty) EMPTY_RANGE else get().getEntireMatchRange() }



/**
 * Splits the bounded char sequence into ranges representing items separated by the supplied [delimiter].
 *
 * @param [delimiter] string clue - it is not a regex expression. To use it as a regex,
 * convert it to one using [Regex]
 * @param [includeDelimiter] indicates if the delimiter should be included at the end of every segment or not.
 *
 * @return sequence of text ranges (all the delimiters are excluded unless [includeDelimiter] is `true`)
 */
fun CharSequence.splitToTextRanges(delimiter: String, includeDelimiter: Boolean = false) =
    TextRangeUtils.splitToTextRanges(this, delimiter, includeDelimiter)


/**
 * Shifts the range, e.g. 5 + (2,4) gives (7,9). This rebases substring-relative ranges onto the
 * source text.
 */
operator fun Int.plus(textRange: TextRange) = textRange.shiftRight(this)

/**
 * Grows rather than shifts: the start stays and the length changes, e.g. (2,4) + 3 gives (2,7).
 */
operator fun TextRange.plus(extend: Int) = grown(extend)

/**
 * Shifts text extent of a text range and splits it
 */
operator fun Int.plus(textRanges: Sequence<TextRange>) = textRanges.map { it.shiftRight(this) }


/**
 * Splits a text range into smaller ranges using [delimiter] (not a regular expression :) )
 *
 * For example, a line `HEAD ON: PICKUP REATHTAKING STORIES` could be split into
 *
 * *  `HEAD ON`
 * *  `PICKUP REATHTAKING STORIES`
 * *  `HEAD`
 * *  `ON`
 * *  `PICKUP`
 * *  `REATHTAKING`
 * *  `STORIES`
 *
 * using ":" and " " as delimeters
 */
fun TextRange.splitToTextRanges(sourceText: String, delimiter: String) =
    startOffset + substring(sourceText).splitToTextRanges(delimiter)

/**
 * Trims off all whitespaces from both ends of the text range
 */
inline fun TextRange.trimmedRangeFor(source: String, predicate: (Char) -> Boolean = Char::isWhitespace): TextRange {
    var startHit = startOffset
    // Inclusive last index. For an empty range it is start-1, so the loop never runs and the
    // result is from(start, 0).
    var endHit = startOffset + (length - 1)
    var startFound = false

    while (startHit <= endHit) {
        // First advance the start past predicate hits, then pull the end back. The end can never
        // pass the found start, because that char is not a hit.
        val currentPos = if (!startFound) startHit else endHit
        val hit = predicate(source[currentPos])
        if (!startFound) {
            if (!hit)
                startFound = true
            else
                startHit += 1
        } else {
            if (hit)
                endHit -= 1
            else
                break
        }
    }

    // Converts the inclusive end back to a length, e.g. "  ab " over 0..5 gives (2,4). An
    // all-whitespace range collapses to length 0 at its end.
    return TextRange.from(startHit, endHit + 1 - startHit)
}
