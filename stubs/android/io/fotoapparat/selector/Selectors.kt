// Stand-in for the Fotoapparat camera library's selectors: no camera here. A selector picks one
// of the options the stand-in camera offers (see io.fotoapparat.Fotoapparat), or null if none fits.
package io.fotoapparat.selector

typealias Selector<T> = (Iterable<T>) -> T?

typealias LensPositionSelector = Selector<LensPosition>

enum class LensPosition { BACK, FRONT }

enum class FocusMode { AUTO, FIXED }

enum class Flash { OFF }

data class Resolution(val width: Int, val height: Int)

data class FpsRange(val min: Int, val max: Int)

fun back(): LensPositionSelector = { options -> options.firstOrNull { it == LensPosition.BACK } }

fun front(): LensPositionSelector = { options -> options.firstOrNull { it == LensPosition.FRONT } }

/** The first of the selectors that finds something. */
fun <T> firstAvailable(vararg selectors: Selector<T>): Selector<T> =
    { options -> selectors.asSequence().mapNotNull { it(options) }.firstOrNull() }

fun autoFocus(): Selector<FocusMode> = { options -> options.firstOrNull { it == FocusMode.AUTO } }

fun fixed(): Selector<FocusMode> = { options -> options.firstOrNull { it == FocusMode.FIXED } }

fun off(): Selector<Flash> = { options -> options.firstOrNull { it == Flash.OFF } }

fun highestFps(): Selector<FpsRange> =
    { options -> options.maxWithOrNull(compareBy<FpsRange>({ it.max }, { it.min })) }

fun highestResolution(): Selector<Resolution> =
    { options -> options.maxByOrNull { it.width * it.height } }

/** Applies the selector to the 16:9 options only. */
fun wideRatio(selector: Selector<Resolution>): Selector<Resolution> =
    { options -> selector(options.filter { it.width * 9 == it.height * 16 }) }

/** Applies the selector to the 4:3 options only. */
fun standardRatio(selector: Selector<Resolution>): Selector<Resolution> =
    { options -> selector(options.filter { it.width * 3 == it.height * 4 }) }
