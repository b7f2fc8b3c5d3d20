/*
 * Forwards each proxied call to the target and reports any Exception it throws to ErrorReporter
 * instead of rethrowing it. On failure the result stays at the zeroOf value for primitive return
 * types, or null otherwise.
 */
package app.proxy

import app.log.ErrorReporter
import app.log.entry.ExceptionEntry
import com.emarsys.core.util.d_2
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** The zero-like value of a primitive type, which both proxy handlers return for primitives. */
internal fun zeroOf(type: Class<*>): Any = when (type) {
  Boolean::class.java -> false
  Char::class.java -> 0.toChar()
  Long::class.java -> 0L
  Float::class.java -> 0f
  Double::class.java -> 0.0
  Short::class.java -> 0.toShort()
  Byte::class.java -> 0.toByte()
  else -> 0
}

class SafeProxyHandler(private val target: Any?) : InvocationHandler {

  override fun invoke(
    proxy: Any,
    method: Method,
    args: Array<out Any?>?
  ): Any? {

    var result: Any? = null
    if (method.returnType.isPrimitive) {
      result = zeroOf(method.returnType)
    }
    try {
      val targetResult = if (args != null) method.invoke(target, *args) else method.invoke(target)
      result = targetResult
    } catch (e: Exception) {
      // Reflection wraps the target's own exception in InvocationTargetException; when it has a
      // cause, the report entry is built from d_2.a(e) rather than from e.
      if (e is InvocationTargetException && e.cause != null) {
        ErrorReporter.instance.report(
          ExceptionEntry(d_2.a(e))
        )
      } else {
        ErrorReporter.instance.report(ExceptionEntry(e))
      }
    }
    return result
  }
}
