/*
 * Binds each recommended app to an app_item row, showing only its name.
 */
package com.quarolor.amodel1.recommend

import androidx.fragment.app.Fragment
import app.model.AppInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ringtones.loudly.R

// A recommended app's row
class AppListAdapter(fragment: Fragment) : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.app_item) {
    override fun convert(helper: BaseViewHolder, item: AppInfo) {
        // packageName is not shown in the row.
        helper.setText(R.id.app_item_name, item.name)
    }
}
