/*
 * Owns one player, configures it at construction and fans its player, error and receiver callbacks
 * out to three handler lists. Each listener field wraps a private dispatch method that loops over
 * its matching list. bindAndPlay registers those three listeners and passes the container to the
 * player, along with the source when one is given. play, pause and resume each make a single call
 * on the player. release empties the handler lists before its final player call.
 */
package com.torvetec.module.common.video_player

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.kk.taurus.playerbase.a.a_2
import com.kk.taurus.playerbase.a.c
import com.kk.taurus.playerbase.a.f_2
import com.kk.taurus.playerbase.c.d_2
import com.kk.taurus.playerbase.c.e
import com.kk.taurus.playerbase.entity.DataSource
import com.kk.taurus.playerbase.f.j
import com.kk.taurus.playerbase.render.AspectRatio

/**
 * Wraps a player and forwards its player, error and receiver events to the registered handlers.
 */
class VideoPlayerHelper(
    private val context: Context,
    private val autoResumeOnAudioFocus: Boolean = true
) {
    private val player: f_2 = f_2(context)
    /**
     * These bound references are created before the handler lists further down are initialized,
     * and the lists are read only when an event is dispatched; the listeners are registered only
     * in bindAndPlay, never in init.
     */
    private val errorListener = d_2(::dispatchErrorEvent)
    private val playerEventListener = e(::dispatchPlayerEvent)
    private val receiverListener = j(::dispatchReceiverEvent)
    private var dataSource: DataSource? = null

    private val assistListener: c = object : c() {
        override fun a(assistPlay: a_2, eventCode: Int, bundle: Bundle?) {
            super.a(assistPlay, eventCode, bundle)
            // Event code -111 from the assist listener calls resume(); every other code goes only
            // to the superclass.
            if (eventCode == -111) {
                resume()
            }
        }
    }

    init {
        player.c(0)
        player.a(assistListener)
        player.a(AspectRatio.AspectRatio_FILL_PARENT)
        player.a(autoResumeOnAudioFocus)
    }

    val playerState: Int get() = player.g()

    private val playerEventHandlers = mutableListOf<e>()
    private val errorHandlers = mutableListOf<d_2>()
    private val receiverHandlers = mutableListOf<j>()

    private fun dispatchPlayerEvent(eventCode: Int, bundle: Bundle?) { playerEventHandlers.forEach { it.onPlayerEvent(eventCode, bundle) } }
    private fun dispatchErrorEvent(eventCode: Int, bundle: Bundle?) { errorHandlers.forEach { it.onErrorEvent(eventCode, bundle) } }
    private fun dispatchReceiverEvent(eventCode: Int, bundle: Bundle?) { receiverHandlers.forEach { it.onReceiverEvent(eventCode, bundle) } }

    private fun bindListeners() {
        player.a(playerEventListener)
        player.a(errorListener)
        player.a(receiverListener)
    }

    fun bindAndPlay(userContainer: ViewGroup, source: DataSource?) {
        // A null source keeps the previously stored dataSource and skips both source calls, so
        // only the listeners and the container are passed on.
        if (source != null) dataSource = source
        bindListeners()
        player.a(userContainer)
        if (source != null) player.a(source)
        if (source != null) player.b(true)
    }

    fun play() { player.c() }

    fun pause() { player.d() }

    fun resume() { player.f() }

    /** Clears the registered handlers and releases the player. */
    fun release() {
        // The lists are emptied first, so any event dispatched during the player call that follows
        // reaches no handler.
        playerEventHandlers.clear()
        errorHandlers.clear()
        receiverHandlers.clear()
        player.h()
    }
}
