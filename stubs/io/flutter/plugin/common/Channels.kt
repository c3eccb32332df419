/*
 * Stand-in for the Flutter engine's channels (io.flutter.plugin.common), which no registry here
 * serves. A channel registers its handler on the messenger under its name; the Dart side (the
 * example, the tests) reaches that handler through the messenger by the same name. No codec: values
 * are handed over as they are.
 */
package io.flutter.plugin.common

/**
 * Hands values to handlers directly, whereas Flutter's BinaryMessenger is an interface that sends
 * encoded ByteBuffer messages.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, Any>()

    fun setMessageHandler(channel: String, handler: Any?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Dart calls [method] on [channel]. With no handler there Dart gets notImplemented; a handler
     * that throws answers an error with the exception's message, as Flutter does.
     */
    fun invokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel] as? MethodChannel.MethodCallHandler ?: return result.notImplemented()
        try {
            handler.onMethodCall(MethodCall(method, arguments), result)
        } catch (e: RuntimeException) {
            result.error("error", e.message, null)
        }
    }

    /** Dart starts listening on the event channel [channel]. */
    fun listen(channel: String, events: EventChannel.EventSink) {
        (handlers[channel] as EventChannel.StreamHandler).onListen(null, events)
    }
}

class MethodCall(val method: String, val arguments: Any?) {
    /** The value under [key] of a map of arguments; null without arguments. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler)
    }
}

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)

        fun onCancel(arguments: Any?)
    }

    /**
     * Only success here; Flutter's EventSink also has error and endOfStream.
     */
    interface EventSink {
        fun success(event: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler)
    }
}
