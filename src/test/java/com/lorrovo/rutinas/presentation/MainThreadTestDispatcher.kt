@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // TestDispatcher's constructor is internal.

package com.lorrovo.rutinas.presentation

import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import com.lorrovo.frontend.features.rutinas.data.local.RoomProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
import org.junit.rules.TestWatcher
import org.junit.runner.Description

/**
 * Composition effects' dispatcher for compose-ui-test: it goes on at once on the main thread, as the unconfined one
 * the tests use by default, and a coroutine that waited on another thread (Dispatchers.IO, a listener's) goes on on
 * the main thread again, as it does on a device.
 */
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()

    override fun isDispatchNeeded(context: CoroutineContext) = !Looper.getMainLooper().isCurrentThread

    // On the main thread only yield() dispatches, and goes on at once as with the unconfined dispatcher.
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (Looper.getMainLooper().isCurrentThread) Dispatchers.Unconfined.dispatch(context, block) else Handler(Looper.getMainLooper()).post(block)
    }
}

/**
 * Room's queries asked for on the main thread run there, from its message queue; others keep Room's disk threads.
 * With MainThreadTestDispatcher an effect awaits Room on the main thread, and Room's transactions keep the test's
 * dispatcher in their context, so they run where they are asked for. Tests that block the main thread on Room ask
 * for it from Dispatchers.IO.
 */
class RoomOnMainThread : TestWatcher() {
    override fun starting(description: Description) {
        // Room refuses queries on the main thread; the ones below run there on purpose.
        RoomDatabase::class.java.getDeclaredField("allowMainThreadQueries").apply { isAccessible = true }
            .setBoolean(RoomProvider.get(ApplicationProvider.getApplicationContext()), true)
        ArchTaskExecutor.getInstance().setDelegate(MainThreadQueries)
    }

    override fun finished(description: Description) = ArchTaskExecutor.getInstance().setDelegate(null)

    private object MainThreadQueries : DefaultTaskExecutor() {
        override fun executeOnDiskIO(runnable: Runnable) =
            if (isMainThread) postToMainThread(runnable) else super.executeOnDiskIO(runnable)
    }
}
