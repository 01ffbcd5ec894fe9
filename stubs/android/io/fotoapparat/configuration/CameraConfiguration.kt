// Stand-in for the Fotoapparat camera library's CameraConfiguration: no camera here; the
// selectors pick among the stand-in camera's options, and no preview frames are ever delivered
// to the frame processor.
package io.fotoapparat.configuration

import io.fotoapparat.selector.Flash
import io.fotoapparat.selector.FocusMode
import io.fotoapparat.selector.FpsRange
import io.fotoapparat.selector.Resolution
import io.fotoapparat.selector.Selector

class CameraConfiguration(
    val pictureResolution: Selector<Resolution>,
    val flashMode: Selector<Flash>,
    val frameProcessor: (ByteArray) -> Unit = {},
    val focusMode: Selector<FocusMode>,
    val previewFpsRange: Selector<FpsRange>
)
