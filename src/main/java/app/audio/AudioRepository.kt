package app.audio

import android.content.Context
import android.content.res.AssetManager
import androidx.lifecycle.MutableLiveData
import app.audio.core.model.AudioDetail
import app.audio.core.model.AudioItem
import com.quarolor.amodel1.common.MyDatabase
import com.quarolor.amodel1.dao.ActionDao

// The bundled ringtones under assets/data: what AudioFetchTask reads into and posts from
class AudioRepository(dataSource: Context) {
    val assetManager: AssetManager = dataSource.assets
    // Display names, in the order of the asset listing
    val names: List<String> = assetManager.list("data")!!.map { it.substringBeforeLast('.') }
    /**
     * Read once, at construction: null if MyDatabase.instance is not set by then.
     */
    val dao: ActionDao? = MyDatabase.instance?.actionDao()
    var audioDetails: MutableList<AudioDetail>? = ArrayList()
    val cache: MutableList<AudioItem> = ArrayList()
    /**
     * Observers get a list only once something posts one here.
     */
    val beans: MutableLiveData<List<AudioItem>>? = MutableLiveData()
}
