package com.quarolor.amodel1.data

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import app.model.AppInfo

// The app's config request, made by the activity at start
class AdLoader(val activity: Activity) {
    companion object {
        // 1 once the request brought the list of recommended apps, 0 when it failed
        var state: MutableLiveData<Int>? = null
        /**
         * Set on every response: the parsed list, or null when it does not parse.
         */
        var apps: MutableList<AppInfo>? = null
    }
}
