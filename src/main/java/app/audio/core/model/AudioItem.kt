package app.audio.core.model

import com.quarolor.amodel1.bean.AudioBean

// A row of a list: the ringtone's detail, and whether the player skips it (0 plays it)
class AudioItem(@JvmField var skip: Int, data: AudioDetail?) {
    /**
     * May be null; the adapter then shows no name, 0:00 and Play.
     */
    @JvmField var detail: AudioDetail? = data

    // A stored favourite as a row of the Favourites list
    constructor(skip: Int, bean: AudioBean) :
        this(skip, AudioDetail(bean.path, bean.name, 0, bean.duration, bean.tapCount, bean.resId))
}
