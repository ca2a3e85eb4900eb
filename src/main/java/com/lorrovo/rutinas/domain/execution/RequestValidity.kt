package com.lorrovo.rutinas.domain.execution

/**
 * Keeps the one request whose result may still be applied. begin starts a new request and
 * supersedes the previous one; invalidate supersedes them all.
 */
class RequestValidity {
    private var current: Long = 0
    private var context: RequestContext? = null

    @Synchronized
    fun begin(context: RequestContext): Long {
        this.context = context
        return ++current
    }

    @Synchronized
    fun invalidate() {
        current++
        context = null
    }

    /**
     * True only once, for the latest request, and only while [now] still equals the context it
     * began with.
     */
    @Synchronized
    fun consumeIfCurrent(request: Long, now: RequestContext): Boolean {
        if (request != current || context != now) return false
        context = null
        return true
    }
}
