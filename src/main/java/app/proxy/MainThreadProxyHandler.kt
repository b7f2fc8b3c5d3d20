/*
 * Runs each proxied call on the looper thread of the held handler. A caller already on that thread
 * invokes the target directly. Any other caller posts the call through handlerHolder and, for
 * non-void methods, blocks on a one-count latch for up to timeoutSeconds. A shared Ref carries the
 * result from the posted block back to the caller, pre-filled by zeroOf when the return type is
 * primitive.
 */
package app.proxy

import app.handler.HandlerHolder
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Ref
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MainThreadProxyHandler(
  private val target: Any?,
  private val handlerHolder: HandlerHolder,
  private val timeoutSeconds: Long
) : InvocationHandler {


  private fun isMainThread(): Boolean {
    val currentThread = Thread.currentThread()
    val mainLooperThread = handlerHolder.handlerWrapper().handler().looper.thread
    return currentThread == mainLooperThread
  }

  private fun invokeAndRelease(
    result: Ref.ObjectRef<Any?>,
    method: Method,
    args: Array<out Any?>?,
    isVoid: Boolean,
    countDownLatch: CountDownLatch
  ) {
    try {
      result.element = invokeTarget(method, args)
    } finally {
      // The countdown sits in finally, so a target that throws still releases the waiting caller.
      if (!isVoid) {
        countDownLatch.countDown()
      }
    }
  }

  private fun invokeTarget(method: Method, args: Array<out Any?>?): Any? =
    if (args != null) method.invoke(target, *args) else method.invoke(target)

  override fun invoke(
    proxy: Any,
    method: Method,
    args: Array<out Any?>?
  ): Any? {
    InlineMarker.beforeInlineCall()
    val result: Ref.ObjectRef<Any?> = Ref.ObjectRef()
    val isVoid = method.returnType == Void.TYPE
    if (method.returnType.isPrimitive) {
      result.element = zeroOf(method.returnType)
    }
    if (isMainThread()) {
      result.element = invokeTarget(method, args)
    } else {
      val countDownLatch = CountDownLatch(1)
      handlerHolder.post {
        invokeAndRelease(result, method, args, isVoid, countDownLatch)
      }
      if (!isVoid) {
        // The result of await is ignored, so after a timeout the caller gets the zero default or
        // null.
        countDownLatch.await(timeoutSeconds, TimeUnit.SECONDS)
      }
    }
    InlineMarker.afterInlineCall()
    return result.element
  }
}
