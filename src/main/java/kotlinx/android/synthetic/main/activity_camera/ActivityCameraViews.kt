// The view accessors for layout activity_camera that the kotlin-android-extensions plugin would
// generate (the plugin isn't used here): each is a findViewById on the activity.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.view.View
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import nl.welmemex.tcommtelematics.installer.R

val Activity.camera_view: CameraView
    get() = findViewById<CameraView>(R.id.camera_view)!!

val Activity.focus_view: FocusView
    get() = findViewById<FocusView>(R.id.focus_view)!!

val Activity.swap: View
    get() = findViewById<View>(R.id.swap)!!

val Activity.capture: View
    get() = findViewById<View>(R.id.capture)!!
