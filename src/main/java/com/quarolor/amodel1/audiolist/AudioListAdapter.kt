package com.quarolor.amodel1.audiolist

import android.view.View
import app.audio.core.model.AudioItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ringtones.loudly.R

// A ringtone row: name, duration, play button showing the player's state, and the menu button
class AudioListAdapter : BaseQuickAdapter<AudioItem, BaseViewHolder>(R.layout.rtones_item) {
    override fun convert(helper: BaseViewHolder, item: AudioItem) {
        val detail = item.detail
        helper.setText(R.id.rtones_item_name, detail?.name)
            .setText(R.id.rtones_item_time, formatTime(detail?.duration ?: 0))
            .setText(R.id.rtones_item_play, stateLabel(detail?.state))
            .addOnClickListener(R.id.rtones_item_play, R.id.rtones_item_next)
        // a playing ringtone's button takes the other colour
        helper.itemView.findViewById<View>(R.id.rtones_item_play).isActivated = detail?.state == 2
    }

    companion object {
        // What a ringtone's play button says in each player state
        fun stateLabel(state: Int?) = when (state) {
            // States other than 1 and 2, null included, fall back to Play.
            2 -> R.string.pause
            1 -> R.string.preparing
            else -> R.string.play
        }

        /**
         * Whole minutes, then seconds 0..59 padded to two digits: 125000 ms gives 2:05.
         */
        fun formatTime(millis: Int) = String.format("%d:%02d", millis / 60000, millis / 1000 % 60)
    }
}
