/*
 * Takes one photo into a file whose path the caller supplies under MediaStore.EXTRA_OUTPUT, and
 * reports the outcome as the activity result. onCreate reads the path and builds Fotoapparat for
 * the active camera, and onStart and onStop run it while the screen is visible.
 */
package nl.welmemex.tcommtelematics.installer

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import butterknife.ButterKnife
import io.fotoapparat.Fotoapparat
import io.fotoapparat.log.logcat
import kotlinx.android.synthetic.main.activity_camera.*
import timber.log.Timber
import java.io.File

class CameraActivity : AppCompatActivity() {
    private var activeCamera: Camera = Camera.Back
    private lateinit var fotoapparat: Fotoapparat
    private var path: String? = null

    /**
     * The result Intent is empty; the photo exists only in the file at path.
     */
    fun finishSuccessResult() {
        setResult(RESULT_OK, Intent())
        finish()
    }

    fun finishErrorResult() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Returns a lambda instead of shooting, so callers must invoke it. When run, it autofocuses,
     * saves the photo to path and finishes with success or cancel depending on whether a photo
     * arrived.
     */
    private fun takePicture() = {
        fotoapparat
            .autoFocus()
            .takePicture()
            .saveToFile(File(path!!))
            .whenAvailable { photo ->
                if (null != photo) {
                    finishSuccessResult()
                } else {
                    finishErrorResult()
                }
            }
    }

    /**
     * Also returns a lambda; when invoked, it flips Back to Front or Front to Back and switches
     * Fotoapparat to that lens and its configuration.
     */
    private fun changeCamera() = {
        activeCamera = when (activeCamera) {
            Camera.Front -> Camera.Back
            Camera.Back -> Camera.Front
        }

        fotoapparat.switchTo(activeCamera.lensPosition, activeCamera.configuration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        ButterKnife.bind(this)

        // Saved state is read before the launching intent so a recreated activity keeps its path;
        // if neither exists, the empty Bundle gives a null path.
        val extras = savedInstanceState ?: intent.extras ?: Bundle()
        path = extras.getString(MediaStore.EXTRA_OUTPUT)

        if (null == path) {
            setResult(RESULT_CANCELED)
            finish()
        }

        fotoapparat = Fotoapparat(
            context = this,
            view = camera_view,
            logger = logcat(),
            focusView = focus_view,
            lensPosition = activeCamera.lensPosition,
            cameraConfiguration = activeCamera.configuration,
            cameraErrorCallback = { error -> Timber.e("Camera error: %s", error.toString()) }
        )

        // invoke() is needed because both helpers only build lambdas.
        swap.setOnClickListener { changeCamera().invoke() }
        capture.setOnClickListener { takePicture().invoke() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(MediaStore.EXTRA_OUTPUT, path)
    }

    override fun onStart() {
        super.onStart()
        fotoapparat.start()
    }

    override fun onStop() {
        super.onStop()
        fotoapparat.stop()
    }

}
