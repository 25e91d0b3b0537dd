/*
 * Copies favourite database records into a view model as playable items and publishes them in one
 * pass, then cancels the scope it was run on.
 */
package com.quarolor.amodel1.fav

import com.quarolor.amodel1.bean.AudioBean
import app.audio.core.model.AudioItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class FetchFavsCoroutine(private val owner : FavRefreshObserver,private val favs: MutableList<AudioBean>) {

    private var scope: CoroutineScope? = null

    fun run(scope: CoroutineScope) {
        this.scope = scope
        val viewModel = owner.viewModel
        viewModel.favs?.clear()
        favs.forEach {
            viewModel.favs?.add(AudioItem(0, it))
        }



        // postValue delivers the list on the main thread, even from a background scope.
        viewModel.favsLiveData?.postValue(viewModel.favs)


        scope.cancel()
    }
}
