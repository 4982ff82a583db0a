/*
 * Runs JavaScript in a WebView, either given inline or read from app assets, and builds quoted
 * argument lists for those calls. Inline code goes through executeJSCode, which falls back from
 * evaluateJavascript to loadUrl. The asset-based calls read the script text, append a call to the
 * named function and load the whole as a javascript: URL. The string helpers produce single-quoted
 * argument text, so values containing quotes need escaping first, for example with
 * preprocessJSParameters.
 */
package calvovia.common.util;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class JavaScriptUtils {
    /**
     * Script that passes the content of the page's theme-color meta element to
     * window.mint.setThemeColor, or an empty string when there is none. Once per page, as marked
     * by a window flag, it also observes that element's content attribute and reports later
     * changes.
     */
    private static final String JS_CODE_OBSERVE_THEME_COLOR = "!function(){try{var e=document.getElementsByName(\"theme-color\");if(e.length){if(e=e[0],window.mint.setThemeColor(e.content),!window._mint_observe_theme_color){window._mint_observe_theme_color=1;var t=window.MutationObserver||window.webkitMutationObserver;if(t)new t(function(e){for(var t=0;t<e.length;t++){var o=e[t];if(\"attributes\"===o.type&&\"content\"===o.attributeName){var n=o.target.getAttribute(\"content\");return void window.mint.setThemeColor(n)}}}).observe(e,{attributes:!0})}}else window.mint.setThemeColor(\"\")}catch(e){console.log(e)}}();";
    private static final String LOGTAG = "browser.util";

    public static void executeJSCode(WebView webView, String jsCode) {
        executeJSCode(webView, jsCode, null);
    }

    /**
     * Executes the JavaScript code.
     *
     * @param jsCode The code to execute.
     * @param callback Callback to be notified with the return value of the jsCode is
     * evaluated.
     */
    public static void executeJSCode(WebView webView, String jsCode, ValueCallback<String> callback) {
        // Empty or null code is dropped without calling the callback.
        if (TextUtils.isEmpty(jsCode)) {
            return;
        }

        String prefix = "javascript:";
        if (!jsCode.startsWith(prefix)) {
            jsCode = prefix + jsCode;
        }

        try {
            // Any Throwable, not only an exception, falls back to loadUrl, which returns no value,
            // so the callback is not invoked on that path.
            webView.evaluateJavascript(jsCode, callback);
        } catch (Throwable e) {
            webView.loadUrl(jsCode);
        }
    }

    public static void injectThemeColorJS(WebView webView) {
        executeJSCode(webView, JS_CODE_OBSERVE_THEME_COLOR);
    }

    public static void executeJSFunction(WebView webview, String functionName, String... args) {
        // For example, executeJSFunction(w, "f", "a", "b") runs f('a','b'), and with no args it
        // runs f('').
        executeJSCode(webview, functionName + "(" + buildStandardParameterString(args) + ")");
    }

    public static void callJSFunctionFromMultipleAssets(WebView webView, String[] assetPaths,
                                                        String functionName, String[] fuctionArgs) {
        String parameters = buildStandardParameterString(fuctionArgs);
        callJSFunctionFromMultipleAssets(webView, assetPaths, functionName, parameters);
    }

    public static void callJSFunctionFromMultipleAssets(WebView webView, String[] assetPaths,
                                                        String functionName, String parameters) {
        // The WebView's context must be an Activity, or this cast throws.
        AssetManager manager = ((Activity)webView.getContext()).getAssets();
        InputStream input = null;

        try {
            StringBuilder js = new StringBuilder();
            // Asset texts are joined in array order with no separator, and empty ones are skipped.
            // An IOException on any asset stops the whole call before anything is loaded.
            for (String path : assetPaths) {
                input = manager.open(path);
                if (input == null) {
                    return;
                }

                String ret = IOUtils.toString(input, "utf-8");
                input.close();
                input = null;
                if (!TextUtils.isEmpty(ret)) {
                    js.append(ret);
                }
            }
            js.append("\n").append(functionName).append("(").append(parameters).append(");");
            // All scripts and the call run as a single javascript: URL, so no result comes back.
            webView.loadUrl("javascript:" + js.toString());
        } catch (IOException e) {
            LogUtil.e(LOGTAG, e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil.e(LOGTAG, e.toString());
                }
            }
        }
    }

    /**
     * @param parameters The single quotes should be escaped, the JS function is wrapped by single quotes.
     */
    public static void callJSFunctionFromAsset(WebView webView, String assetPath,
                                               String functionName, String[] parameters) {
        String parameItem = buildStandardParameterString(parameters);
        callJSFunctionFromAsset(webView, assetPath, functionName, parameItem);
    }

    public static void callJSFunctionFromAsset(WebView webView, String assetPath,
                                                     String functionName, String parameItem) {
        AssetManager manager = ((Activity)webView.getContext()).getAssets();
        InputStream input = null;
        try {
            input = manager.open(assetPath);
            if (input == null) {
                return;
            }
            // Unlike the multi-asset variant, this reads with the platform default charset rather
            // than UTF-8, and an empty asset skips the function call.
            String js = IOUtils.toString(input);
            if (js == null || js.equals("")) {
                return;
            }
            // execute js function
            webView.loadUrl("javascript:" + js + "\n" + functionName + "(" + parameItem + ");");
        } catch (IOException e) {
            LogUtil.e(LOGTAG, e.toString());
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil.e(LOGTAG, e.toString());
                }
            }
        }
    }

    /**
     * Flattens multi-line text and escapes single quotes so the text can sit inside a
     * single-quoted JS argument; null or empty input gives an empty string.
     */
    public static String preprocessJSParameters(String parameters) {
        String ret = "";
        if (TextUtils.isEmpty(parameters)) {
            return ret;
        }

        // Remove all line break.
        String[] subStrs = parameters.split("\n");
        // Each line is trimmed and the lines are joined with nothing between them, so "a b\n c"
        // becomes "a bc".
        String tmpStr = "";
        for (int i = 0;i < subStrs.length; i ++) {
            tmpStr += subStrs[i].trim();
        }

        // If tmpStr has single quotes we should take care of it.
        // Add escape character to the single quotes.
        subStrs = tmpStr.split("'", -1);
        // The -1 limit keeps trailing empty pieces, so a trailing quote is escaped too: "it's"
        // gives it\'s, and "a'" splits into a and an empty piece, giving a\'.
        for (int i = 0; i < subStrs.length; i ++) {
            ret += subStrs[i];

            if (i != (subStrs.length - 1)) {
                // The last sub string should not append extra ESCAPE chars
                ret += "\\'";
            }
        }
        return ret;
    }

    /**
     * Wraps each item in single quotes and joins them with commas, first stripping one pair of
     * quotes the item already has, so {"a", "'b'"} gives 'a','b'. An empty array gives '', so the
     * JS function still receives one empty string.
     */
    public static String buildStandardParameterString(String[] items) {
        if (items.length == 0) {
            return "''";
        }

        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            // In case the item is String wrapped by single quotes.
            if (item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            builder.append("'");
            builder.append(item);
            builder.append("',");
        }
        // Remove the last ","
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Builds a string for the JS functions
     */
    public static String buildParameterString(String[] items) {
        // Yields one single-quoted JS argument with the values joined by semicolons and null items
        // left empty, so {"a", null, "b"} gives 'a;;b'.
        if (items.length == 0) {
            return "''";
        }

        String paramsItem = "'";
        StringBuilder builder = new StringBuilder(paramsItem);
        for (String item : items) {
            if (item == null) {
                item = "";
            }
            builder.append(item);
            builder.append(";");
        }

        // The last ";" should be deleted.
        builder.deleteCharAt(builder.length() - 1);
        builder.append("'");
        return builder.toString();
    }

    public static String buildToString(String[] items) {
        // Joins the items with commas and no quoting, so {"x", "y"} gives x,y; null or empty input
        // gives an empty string.
        if (items == null || items.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String i : items) {
            builder.append(i);
            builder.append(",");
        }
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString();
    }
}
