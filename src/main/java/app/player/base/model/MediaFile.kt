/*
 * Carries one media file's details as a Parcelable, so it can travel in an Intent extra.
 * writeToParcel and the private Parcel constructor move eight strings and one long in the same
 * fixed order, and CREATOR is how Android rebuilds the object. The File travels as its path and is
 * rebuilt with File(path).
 */
package app.player.base.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * One media file as MediaScanner found it. It travels to the player as the "model" extra.
 */
class MediaFile() : Parcelable {
    var id: String? = null
    var name: String = ""
    var path: String? = null
    var file: File? = null
    var type: String = "type_video"
    var duration: String? = null
    var size: String? = null
    var folderName: String? = null
    var playbackPosition: Long = 0

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would silently put, say,
     * the duration into size.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        // A null read falls back to the field's starting default, so name and type stay non-null.
        name = parcel.readString() ?: ""
        path = parcel.readString()
        file = parcel.readString()?.let { File(it) }
        type = parcel.readString() ?: "type_video"
        duration = parcel.readString()
        size = parcel.readString()
        folderName = parcel.readString()
        playbackPosition = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeString(file?.path)
        parcel.writeString(type)
        parcel.writeString(duration)
        parcel.writeString(size)
        parcel.writeString(folderName)
        parcel.writeLong(playbackPosition)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaFile> {
            override fun createFromParcel(parcel: Parcel) = MediaFile(parcel)

            override fun newArray(size: Int) = arrayOfNulls<MediaFile>(size)
        }
    }
}
