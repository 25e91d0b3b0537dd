package com.quarolor.amodel1.local

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.audio.core.model.AudioItem
import app.audio2.AudioExporter
import app.audio2.AudioPlayer
import com.quarolor.amodel1.common.MyDatabase

// The activity's one player, with the lists it plays from and what the pages share
class AudioLocalViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Made once per view model, so the activity's pages share one player and exporter.
     */
    private val player = AudioPlayer(application)
    val exporter = AudioExporter(application, player)
    private val shareEvent = ShareEvent(exporter)
    private val permissionHandler = PermissionHandler()
    // The list the player page plays from
    var currentList: MutableList<AudioItem>? = null
    var favs: MutableList<AudioItem>? = null

    fun getPlayer() = player

    fun shareEvent() = shareEvent

    fun getPermissionHandler() = permissionHandler

    // The favourite's key when the ringtone is one, else null
    fun findFavoriteKey(id: String): String? = MyDatabase.instance?.actionDao()?.findFavoriteKey(id)

    // The player page plays the favourites next
    fun refresh() {
        // Shares the favs list itself, not a copy: changes to favs show in currentList.
        currentList = favs
    }
}
