/*
 * Runs a task once on a new thread that has its own message loop, so that code inside the task can
 * create handlers.
 */
package net.lanranor.util

import android.os.Handler
import android.os.Looper

@Suppress("unused")
fun runOnBackground(runnable : Runnable) {
    object : Thread() {
        override fun run() {
            Looper.prepare()
            val handler = Handler()
            handler.post(object : Runnable {
                override fun run() {
                    runnable.run()
                    handler.removeCallbacks(this)
                    // Quitting the looper ends loop(), so the thread finishes after the task.
                    Looper.myLooper()?.quit() ?: throw NullPointerException()
                }
            })
            Looper.loop()
        }
    }.start()
}
