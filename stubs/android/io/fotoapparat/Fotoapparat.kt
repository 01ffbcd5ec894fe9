// Stand-in for the Fotoapparat camera library: no camera here. start() and switchTo() open a
// pretend camera, whose lens and settings the selectors pick from the options below, and show
// the pick as text in the CameraView; takePicture() writes a small solid-colour PNG to the file
// asked for and hands the file to whenAvailable's block on the main thread.
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.Logger
import io.fotoapparat.selector.Flash
import io.fotoapparat.selector.FocusMode
import io.fotoapparat.selector.FpsRange
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.Resolution
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.util.zip.CRC32
import java.util.zip.Deflater

class CameraException(message: String) : RuntimeException(message)

class Fotoapparat(
    context: Context,
    private val view: CameraView,
    private val logger: Logger,
    focusView: FocusView,
    private var lensPosition: LensPositionSelector,
    private var cameraConfiguration: CameraConfiguration,
    private val cameraErrorCallback: (CameraException) -> Unit
) {
    private var started = false
    private var openLens: LensPosition? = null

    fun start() {
        started = true
        open()
    }

    fun stop() {
        started = false
        openLens = null
        view.text = ""
        logger.log("camera closed")
    }

    fun switchTo(lensPosition: LensPositionSelector, cameraConfiguration: CameraConfiguration) {
        this.lensPosition = lensPosition
        this.cameraConfiguration = cameraConfiguration
        if (started) {
            open()
        }
    }

    fun autoFocus(): Fotoapparat {
        logger.log("autofocus")
        return this
    }

    /** Without an open camera there is no picture: the result then gives null. */
    fun takePicture(): PhotoResult = PhotoResult(openLens != null, logger)

    private fun open() {
        val lens = lensPosition(LensPosition.values().asIterable())
        val resolution = cameraConfiguration.pictureResolution(RESOLUTIONS)
        val focus = cameraConfiguration.focusMode(FocusMode.values().asIterable())
        val flash = cameraConfiguration.flashMode(Flash.values().asIterable())
        val fps = cameraConfiguration.previewFpsRange(FPS_RANGES)
        if (lens == null || resolution == null || focus == null || flash == null || fps == null) {
            openLens = null
            view.text = ""
            cameraErrorCallback(CameraException("no camera option matches the selectors"))
            return
        }
        openLens = lens
        val text = "Camera stand-in: $lens lens, ${resolution.width}x${resolution.height}, " +
            "focus $focus, flash $flash, ${fps.min}-${fps.max} fps"
        view.text = text
        logger.log(text)
    }

    private companion object {
        val RESOLUTIONS = listOf(Resolution(1920, 1080), Resolution(1600, 1200), Resolution(640, 480))
        val FPS_RANGES = listOf(FpsRange(15, 30), FpsRange(30, 30))
    }
}

class PhotoResult internal constructor(private val taken: Boolean, private val logger: Logger) {

    /** Writes the placeholder picture; the pending result gives the file, or null on failure. */
    fun saveToFile(file: File): PendingResult<File> {
        if (!taken) {
            logger.log("no camera open, no picture")
            return PendingResult(null)
        }
        return try {
            file.writeBytes(placeholderPng())
            PendingResult(file)
        } catch (e: IOException) {
            logger.log("saving the picture failed: $e")
            PendingResult(null)
        }
    }
}

class PendingResult<T> internal constructor(private val value: T?) {

    /** Runs the block with the result, posted to the main thread. */
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}

/** A 16x16 PNG in one colour (slate grey), built by hand. */
private fun placeholderPng(): ByteArray {
    val size = 16
    val row = ByteArray(1 + size * 3) // filter byte 0, then RGB pixels
    for (x in 0 until size) {
        row[1 + x * 3] = 0x60
        row[2 + x * 3] = 0x7D
        row[3 + x * 3] = 0x8B.toByte()
    }
    val raw = ByteArrayOutputStream()
    repeat(size) { raw.write(row) }

    val deflater = Deflater()
    deflater.setInput(raw.toByteArray())
    deflater.finish()
    val compressed = ByteArrayOutputStream()
    val buffer = ByteArray(1024)
    while (!deflater.finished()) {
        compressed.write(buffer, 0, deflater.deflate(buffer))
    }
    deflater.end()

    val header = ByteArrayOutputStream()
    DataOutputStream(header).apply {
        writeInt(size)
        writeInt(size)
        writeByte(8) // bit depth
        writeByte(2) // colour type: RGB
        writeByte(0) // compression
        writeByte(0) // filter
        writeByte(0) // no interlace
    }

    val png = ByteArrayOutputStream()
    val out = DataOutputStream(png)
    out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
    writeChunk(out, "IHDR", header.toByteArray())
    writeChunk(out, "IDAT", compressed.toByteArray())
    writeChunk(out, "IEND", ByteArray(0))
    return png.toByteArray()
}

private fun writeChunk(out: DataOutputStream, type: String, data: ByteArray) {
    val typeBytes = type.toByteArray(Charsets.US_ASCII)
    val crc = CRC32()
    crc.update(typeBytes)
    crc.update(data)
    out.writeInt(data.size)
    out.write(typeBytes)
    out.write(data)
    out.writeInt(crc.value.toInt())
}
