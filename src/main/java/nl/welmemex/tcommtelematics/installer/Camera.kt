/*
 * Defines the two camera setups the installer can use. Each pairs a lens selector with a
 * Fotoapparat configuration, which CameraActivity passes to Fotoapparat when starting or switching
 * lenses.
 */
package nl.welmemex.tcommtelematics.installer

import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.off
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.wideRatio

/**
 * Sealed with exactly two objects, so a when over Camera needs no else branch.
 */
sealed class Camera(
    val lensPosition: LensPositionSelector,
    val configuration: CameraConfiguration
) {
    /**
     * Uses the highest resolution in a wide ratio, falling back to a standard ratio. Prefers
     * autofocus over fixed focus, and its frame processor does nothing.
     */
    object Back : Camera(
        lensPosition = back(),
        configuration = CameraConfiguration(
            pictureResolution = firstAvailable(
                wideRatio(highestResolution()),
                standardRatio(highestResolution())
            ),
            flashMode = off(),
            frameProcessor = {},
            focusMode = firstAvailable(
                autoFocus(),
                fixed()
            ),
            previewFpsRange = highestFps()
        )
    )

    /**
     * Differs from Back only in trying fixed focus before autofocus and in setting no frame
     * processor.
     */
    object Front : Camera(
        lensPosition = front(),
        configuration = CameraConfiguration(
            pictureResolution = firstAvailable(
                wideRatio(highestResolution()),
                standardRatio(highestResolution())
            ),
            flashMode = off(),
            focusMode = firstAvailable(
                fixed(),
                autoFocus()
            ),
            previewFpsRange = highestFps()
        )
    )
}
