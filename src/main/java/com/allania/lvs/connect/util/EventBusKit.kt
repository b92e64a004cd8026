/*
 * Wraps the default greenrobot EventBus, fetched lazily on first use, for plain and sticky posts.
 */
package com.allania.lvs.connect.util

import org.greenrobot.eventbus.EventBus

object EventBusKit {

    private val eventBus by lazy { EventBus.getDefault() }

    @JvmStatic
    fun post2(event: Any) {
        eventBus.post(event)
    }

    @JvmStatic
    fun postSticky2(event: Any) {
        eventBus.postSticky(event)
    }

    @JvmStatic
    fun removeSticky(clazz: Any) {
        // Takes an event instance, not a Class; its runtime class selects the sticky event
        // removed.
        eventBus.removeStickyEvent(clazz::class.java)
    }
}
