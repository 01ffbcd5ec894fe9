/*
 * Holds one installation record as mutable text fields and flags that Android can write to and
 * read back from a Parcel, so the whole record can be passed between components.
 */
package nl.welmemex.tcommtelematics.installer.api.installation

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code from the primary constructor, so only constructor properties
 * are carried; each has a default, so Installation() gives empty strings and false flags.
 */
@Parcelize
data class Installation (var datetime : String = "",
                         var reference : String = "",
                         var notifications : String = "",
                         var trailerBrand : String = "",
                         var trailerType : String = "",
                         var reeferType : String = "",
                         var plate : String = "",
                         var stekDate : String = "",
                         var mainConnection : String = "",
                         var reeferBrand : String = "",
                         var fuelTank: String = "",
                         var hardwarePositions: String = "",
                         var attachmentType: String = "",
                         var cover: Boolean = false,
                         var isGateway: Boolean = false,
                         var gatewayEnabled: Boolean = false,
                         var timer: Boolean = false): Parcelable{
    companion object{
        /**
         * Compile-time constant that callers read through the class, without an instance.
         */
        const val INSTALLTION_PARCEL = "installation_parcel"
    }
}
