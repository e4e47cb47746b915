package com.melnebex

import android.app.NotificationManager
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.impl.WorkManagerImpl
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Method

/** RobolectricTestRunner that also creates the manifest's content providers, as Android does. */
class ProviderRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrapped: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // Each test starts the app as a new process would: no singleton of an earlier test's app is kept.
        listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance",
            AppInitializer::class.java to "sInstance", LocalBroadcastManager::class.java to "mInstance").forEach { (type, field) ->
            ReflectionHelpers.setStaticField(sandbox.bootstrappedClass<Any>(type), field, null)
        }
        super.beforeTest(sandbox, method, bootstrapped)
    }
}

/** The application as Robolectric created and started it from the manifest. */
fun app(): MelneBexApplication = RuntimeEnvironment.getApplication() as MelneBexApplication

fun notificationManager(): NotificationManager = app().getSystemService(NotificationManager::class.java)!!

/** Runs the main looper until the condition holds or the time is out; returns the condition. */
fun waitUntil(millis: Long = 5000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition() || System.currentTimeMillis() > end) return condition()
        Thread.sleep(20)
    }
}
