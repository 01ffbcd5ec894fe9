// Stand-in for the Fotoapparat camera library's FocusView: no camera here, so it shows nothing.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

class FocusView(context: Context, attrs: AttributeSet?) : View(context, attrs)
