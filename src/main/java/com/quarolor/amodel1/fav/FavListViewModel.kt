/*
 * Keeps the Favourites tab's rows: a working list and the LiveData the tab observes.
 */
package com.quarolor.amodel1.fav

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.audio.core.model.AudioItem

class FavListViewModel : ViewModel() {
    var favs: MutableList<AudioItem>? = ArrayList()
    val favsLiveData: MutableLiveData<List<AudioItem>?>? = MutableLiveData()
}
