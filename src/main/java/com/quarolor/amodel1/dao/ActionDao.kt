/*
 * Room queries for bulk-replacing the ringtone table and for adding, removing, observing and
 * looking up favourites, each keyed by asset path.
 */
package com.quarolor.amodel1.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.audio.core.model.AudioDetail
import com.quarolor.amodel1.bean.AudioBean

@Dao
interface ActionDao {
    @Query("DELETE FROM AudioDetail")
    fun deleteAll()

    /**
     * REPLACE means a detail whose path already exists overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(details: List<AudioDetail>?)

    // The favourites, observed: every change to the table posts the whole list again
    @Query("SELECT * FROM AudioBean")
    fun selectColList(): LiveData<MutableList<AudioBean>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFavorite(bean: AudioBean)

    @Query("DELETE FROM AudioBean WHERE path = :id")
    fun deleteid(id: String)

    /**
     * Returns the path itself when stored and null otherwise, so the key doubles as a membership
     * test; Room rejects such blocking calls on the main thread by default.
     */
    @Query("SELECT path FROM AudioBean WHERE path = :id")
    fun findFavoriteKey(id: String): String?
}
