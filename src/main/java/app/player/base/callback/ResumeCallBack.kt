package app.player.base.callback

interface ResumeCallBack {
    // 1 = start over, 2 = resume, 3 = cancel
    fun onChoice(which: Int)
}
