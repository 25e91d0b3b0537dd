package app.main

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

// The main page's tabs: one fragment and one title each, in the same order
class MainPagerAdapter(
    manager: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: Array<String>
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Only the current tab is resumed, per the pager behaviour passed above.
     */
    override fun getItem(position: Int) = fragments[position]

    /**
     * The tab count follows fragments; titles needs at least as many entries.
     */
    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]
}
