package com.quarolor.amodel1.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

// A favourite ringtone, stored under its asset path
@Entity
class AudioBean(
    @PrimaryKey var path: String,
    var name: String?,
    var duration: Int,
    var tapCount: Long,
    var resId: String?
)
