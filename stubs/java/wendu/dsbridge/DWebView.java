/*
 * Stand-in for DSBridge's DWebView, which no registry here serves: a WebView that joins the page's
 * JavaScript and the app's objects both ways. The page calls _dsbridge.call("namespace.method", json)
 * to reach a registered object's @JavascriptInterface method and gets its return value back;
 * callHandler(method, args) hands a call to the page's handler as JavaScript the web view evaluates.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String name, String arg) throws Exception {
                int dot = name.lastIndexOf('.');
                Object target = objects.get(dot < 0 ? "" : name.substring(0, dot));
                if (target == null) {
                    return null;
                }
                // Only one-parameter methods match; real DSBridge also calls asynchronous ones
                // taking a completion handler.
                for (Method method : target.getClass().getMethods()) {
                    if (method.getName().equals(name.substring(dot + 1))
                            && method.isAnnotationPresent(JavascriptInterface.class)
                            && method.getParameterTypes().length == 1) {
                        Object result = method.invoke(target, arg);
                        return result == null ? null : result.toString();
                    }
                }
                return null;
            }
        }, "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        JSONArray json = new JSONArray();
        for (Object arg : args) {
            json.put(arg);
        }
        evaluateJavascript("window._handleMessageFromNative(" + JSONObject.quote(method) + "," + json + ")", null);
    }
}
