/*
 * Sends statistic events to the uploader that has been set once AdContext's init flag is true, and
 * buffers them in BufferedUploader before that. setUploader and flushPending drain the buffer in
 * arrival order, but only once initialization is done. After that, upload sends events directly
 * without flushing, so newer events can reach the uploader ahead of older buffered ones until
 * flushPending runs.
 */
package com.torvetec.module.ad.util

import com.torvetec.module.ad.AdContext

object StatisticsUploader {

    val instance: StatisticsUploader get() = this

    /**
     * Stays null until setUploader is called; each later call replaces the previous uploader.
     */
    private var uploader: Uploader? = null

    interface Uploader {
        fun upload104Statistic(
            optionCode: String,
            statisticObj: String?,
            entrance: String?,
            tabCategory: String?,
            position: String?,
            associatedObj: String?,
            aId: String?,
            remark: String?,
            optionResults: Int,
        )
    }

    fun setUploader(uploader: Uploader) {
        this.uploader = uploader
        flushPending()
    }

    /**
     * Every field except optionCode defaults to null, and optionResults defaults to 1.
     */
    fun upload(
        optionCode: String,
        statisticObj: String? = null,
        entrance: String? = null,
        tabCategory: String? = null,
        position: String? = null,
        associatedObj: String? = null,
        aId: String? = null,
        remark: String? = null,
        optionResults: Int = 1,
    ) {
        // Reads the field into a local once, so the null check and the call use the same instance.
        val current = uploader
        val initialized = AdContext.getInitFlag().get()
        // Events go straight through only when an uploader is set and the init flag is true; an
        // uploader without init, or init without an uploader, sends the event to the buffer.
        val target = if (current != null && initialized) {
            current
        } else {
            BufferedUploader
        }
        target.upload104Statistic(
            optionCode,
            statisticObj,
            entrance,
            tabCategory,
            position,
            associatedObj,
            aId,
            remark,
            optionResults,
        )
    }

    fun flushPending() {
        uploader?.let { BufferedUploader.flushTo(it) }
    }

    // Keeps statistics until a real uploader is set and initialization is done
    private object BufferedUploader : Uploader {

        /**
         * Snapshot of one call's arguments, replayed as is during flushTo.
         */
        private data class StatisticData(
            val optionCode: String,
            val statisticObj: String?,
            val entrance: String?,
            val tabCategory: String?,
            val position: String?,
            val associatedObj: String?,
            val aId: String?,
            val remark: String?,
            val optionResults: Int,
        )

        /**
         * Grows with each buffered call and is emptied only by flushTo, first in, first out.
         */
        private val pendingStatistics = mutableListOf<StatisticData>()

        override fun upload104Statistic(
            optionCode: String,
            statisticObj: String?,
            entrance: String?,
            tabCategory: String?,
            position: String?,
            associatedObj: String?,
            aId: String?,
            remark: String?,
            optionResults: Int,
        ) {
            pendingStatistics.add(
                StatisticData(
                    optionCode,
                    statisticObj,
                    entrance,
                    tabCategory,
                    position,
                    associatedObj,
                    aId,
                    remark,
                    optionResults,
                ),
            )
        }

        fun flushTo(uploader: Uploader) {
            // When initialization is not done, the buffer is left untouched, so events kept by an
            // early setUploader survive until a later flush.
            if (!AdContext.getInitFlag().get()) return
            val iterator = pendingStatistics.iterator()
            while (iterator.hasNext()) {
                val statistic = iterator.next()
                // Each entry is removed before it is handed over, so if an upload throws, that
                // entry is lost while the later ones stay buffered.
                iterator.remove()
                uploader.upload104Statistic(
                    statistic.optionCode,
                    statistic.statisticObj,
                    statistic.entrance,
                    statistic.tabCategory,
                    statistic.position,
                    statistic.associatedObj,
                    statistic.aId,
                    statistic.remark,
                    statistic.optionResults,
                )
            }
        }
    }
}
