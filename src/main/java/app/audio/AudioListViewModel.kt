/*
 * Holds the application context, the ringtone repository and the rows it publishes; the repository
 * and row list start null until assigned.
 */
package app.audio

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.audio.core.model.AudioItem

class AudioListViewModel(application: Application) : AndroidViewModel(application) {
    val dataSource: Application get() = getApplication()
    var repository: AudioRepository? = null
    var liveBeans: LiveData<List<AudioItem>>? = null
}
