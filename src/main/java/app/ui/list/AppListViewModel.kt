package app.ui.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.AppInfo
import com.quarolor.amodel1.data.AdLoader

class AppListViewModel : ViewModel() {
    val itemsLiveData: MutableLiveData<MutableList<AppInfo>?>? = MutableLiveData()

    // Posts the recommended apps that the config request brought: none until it has answered
    fun load() {
        itemsLiveData?.postValue(AdLoader.apps)
    }

    /**
     * Retrying reposts what AdLoader holds; it sends no new request.
     */
    fun retry() = load()
}
