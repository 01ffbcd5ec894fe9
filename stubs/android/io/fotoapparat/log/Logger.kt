// Stand-in for the Fotoapparat camera library's logging: logcat() writes the stand-in camera's
// messages to android.util.Log.
package io.fotoapparat.log

import android.util.Log

interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}
