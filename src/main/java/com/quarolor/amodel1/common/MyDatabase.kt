/*
 * Room database holding two tables: AudioDetail for the bundled ringtones and AudioBean for
 * favourites, both keyed by asset path.
 */
package com.quarolor.amodel1.common

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.audio.core.model.AudioDetail
import com.quarolor.amodel1.bean.AudioBean
import com.quarolor.amodel1.dao.ActionDao

@Database(entities = [AudioDetail::class, AudioBean::class], version = 1, exportSchema = false)
abstract class MyDatabase : RoomDatabase() {
    abstract fun actionDao(): ActionDao

    companion object {
        /**
         * Volatile, so a value written on one thread is seen by the worker threads that read it.
         */
        @Volatile
        var instance: MyDatabase? = null

        /**
         * Only builds the database; it does not store the result in instance.
         */
        fun buildDatabase(context: Context): MyDatabase =
            Room.databaseBuilder(context.applicationContext, MyDatabase::class.java, "ringtones.db").build()
    }
}
