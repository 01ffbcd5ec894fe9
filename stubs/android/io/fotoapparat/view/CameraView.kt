// Stand-in for the Fotoapparat camera library's CameraView: no camera preview here; it shows as
// plain text which lens and settings the stand-in camera opened (empty while stopped).
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class CameraView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
