// Stand-in for DSBridge (not served by any reachable registry): a WebView whose pages call
// native objects registered under a namespace.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A page calls {@code window._dsbridge.call("ns.method", '{"data": ..., "_dscbstub": "cb"}')}
 * (method without a dot: namespace ""). The registered object's public
 * {@code @JavascriptInterface method(Object arg, CompletionHandler handler)} runs with the data
 * (a JSON object or array as its JSON text, anything else as is); its result goes to the page's
 * global function named by "_dscbstub" as {@code cb(value)}. call returns
 * {@code {"code":0}} when the method was found, {@code {"code":-1}} otherwise.
 */
public class DWebView extends WebView {

    private final Map<String, Object> jsObjects = new ConcurrentHashMap<>();

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    /** Registers object under namespace ("" for the default one); a later one replaces it. */
    public void addJavascriptObject(Object object, String namespace) {
        jsObjects.put(namespace == null ? "" : namespace, object);
    }

    public Object getJsObject(String namespace) {
        return jsObjects.get(namespace == null ? "" : namespace);
    }

    private final class Bridge {

        @JavascriptInterface
        public String call(String name, String argJson) {
            int dot = name.lastIndexOf('.');
            Object target = jsObjects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            Object data = null;
            String callbackName = null;
            try {
                if (argJson != null && !argJson.isEmpty()) {
                    JSONObject arg = new JSONObject(argJson);
                    Object value = arg.opt("data");
                    data = value == null || value == JSONObject.NULL ? null
                            : value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value;
                    callbackName = arg.optString("_dscbstub", null);
                }
            } catch (JSONException e) {
                return "{\"code\":-1}";
            }
            Method method = target == null ? null : find(target.getClass(), methodName);
            if (method == null) {
                return "{\"code\":-1}";
            }
            try {
                method.invoke(target, data, new PageCallback<Object>(callbackName));
            } catch (IllegalAccessException | InvocationTargetException e) {
                return "{\"code\":-1}";
            }
            return "{\"code\":0}";
        }

        private Method find(Class<?> type, String name) {
            for (Method method : type.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)
                        && params.length == 2 && params[1] == CompletionHandler.class) {
                    return method;
                }
            }
            return null;
        }
    }

    /** Delivers a result to the page's callback function (once), on the main thread. */
    private final class PageCallback<T> implements CompletionHandler<T> {
        private final String callbackName;
        private boolean done;

        PageCallback(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void complete() {
            deliver("undefined");
        }

        @Override
        public void complete(T value) {
            deliver(value == null ? "null" : JSONObject.quote(String.valueOf(value)));
        }

        private synchronized void deliver(final String jsValue) {
            if (done || callbackName == null) {
                return;
            }
            done = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(callbackName + "(" + jsValue + ")", null);
                }
            });
        }
    }
}
