/*
 * Lets a caller receive a delete confirmation through a single no-argument method.
 */
package app.player.base.callback

interface DeleteConfirmCallBack {
    fun onConfirm()
}
