package com.quamerel.fei.ui.pages

import androidx.fragment.app.Fragment
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext

/**
 * A page shown by BaseActivity for the PageContext in its arguments.
 */
abstract class BasePage : Fragment() {
    val pageContext: PageContext
        get() = requireArguments().getSerializable(BaseActivity.PAGE_CONTEXT) as PageContext

    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    abstract fun getFragmentName(activity: BaseActivity): BetterTextBuilder

    abstract fun getMenuOptions(activity: BaseActivity): MenuBuilder

    /**
     * Receives the result of a page this one opened; the message of the returned actionable is
     * shown.
     */
    open fun onActionable(actionable: Actionable): Actionable = actionable

    fun updateMenu() {
        activity?.invalidateOptionsMenu()
    }
}
