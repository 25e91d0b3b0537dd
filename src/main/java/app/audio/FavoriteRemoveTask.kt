package app.audio

import com.quarolor.amodel1.common.MyDatabase
import kotlinx.coroutines.CoroutineScope

// Removes the favourite that the fragment's menu was opened on
class FavoriteRemoveTask(private val fragment: AudioListFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no key there is nothing to remove, and the database is not touched.
        val key = fragment.favoriteKey ?: return
        MyDatabase.instance?.actionDao()?.deleteid(key)
        fragment.favoriteKey = null
    }
}
