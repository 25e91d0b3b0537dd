package com.quarolor.amodel1.fav

import androidx.lifecycle.Observer
import com.quarolor.amodel1.bean.AudioBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Turns each new list of stored favourites into the view model's rows, off the main thread
class FavRefreshObserver(val viewModel: FavListViewModel) : Observer<MutableList<AudioBean>> {
    override fun onChanged(beans: MutableList<AudioBean>) {
        // Each change starts a separate GlobalScope job, tied to no lifecycle; jobs may overlap.
        GlobalScope.launch(Dispatchers.IO) { FetchFavsCoroutine(this@FavRefreshObserver, beans).run(this) }
    }
}
