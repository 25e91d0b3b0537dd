package app.audio.core.model

import androidx.room.Entity
import androidx.room.PrimaryKey

// One bundled ringtone as read from the assets; its asset path is unique and keys it
@Entity
class AudioDetail(
    @PrimaryKey @JvmField var path: String,
    var name: String?,
    // 0 stopped, 1 preparing, 2 playing
    var state: Int,
    var duration: Int,
    var tapCount: Long,
    var resId: String?
) {
    /**
     * id and fileName are aliases: the path keys favourites, resId names the file.
     */
    val id: String get() = path
    val fileName: String? get() = resId
}
