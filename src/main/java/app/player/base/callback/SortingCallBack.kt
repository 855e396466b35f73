/*
 * Passes a chosen sort type back to its caller as a single int.
 */
package app.player.base.callback

interface SortingCallBack {
    fun onSortSelected(sortType: Int)
}
