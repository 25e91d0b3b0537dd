/*
 * Handles the config request's result: a failed call only posts 0, while a response stores the
 * parsed list or null in AdLoader.apps and posts 1 or 0 to match.
 */
package com.quarolor.amodel1.data

import app.model.AppInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import java.io.IOException

// Reads the recommended apps, a JSON array of {"name", "packageName"}, from the config response
class AdLoaderCallback(private val adLoader: AdLoader) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AdLoader.state?.postValue(0)
    }

    override fun onResponse(call: Call, response: Response) {
        val apps = try {
            // A null body, a non-array body or a missing field throws into the catch, so an HTML
            // page yields null and state 0.
            val array = JSONArray(response.body!!.string())
            // An empty array gives an empty list, which still counts as success.
            MutableList(array.length()) {
                val app = array.getJSONObject(it)
                AppInfo(app.getString("name"), app.getString("packageName"))
            }
        } catch (e: Exception) {
            null
        }
        AdLoader.apps = apps
        AdLoader.state?.postValue(if (apps != null) 1 else 0)
    }
}
