/*
 * As a coroutine body, copies a ringtone's stored fields into an AudioBean, inserts it, then
 * records the ringtone's id as the fragment's favourite key.
 */
package app.audio

import app.audio.core.model.AudioDetail
import com.quarolor.amodel1.bean.AudioBean
import com.quarolor.amodel1.common.MyDatabase
import kotlinx.coroutines.CoroutineScope

// Stores the ringtone as a favourite
class FavoriteAddTask(private val detail: AudioDetail, private val fragment: AudioListFragment) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no database instance the insert is skipped, but the key below is still set.
        MyDatabase.instance?.actionDao()?.insertFavorite(
            AudioBean(detail.path, detail.name, detail.duration, detail.tapCount, detail.resId))
        fragment.favoriteKey = detail.id
    }
}
