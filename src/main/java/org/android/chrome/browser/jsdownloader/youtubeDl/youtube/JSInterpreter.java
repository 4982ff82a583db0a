package org.android.chrome.browser.jsdownloader.youtubeDl.youtube;

import org.android.chrome.browser.jsdownloader.youtubeDl.ExtractException;
import org.android.chrome.browser.jsdownloader.youtubeDl.RegexUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Runs one function of the player script: the function and the helper objects it calls are cut
 * out of the script and evaluated with Rhino, so the rest of the page script is never run.
 */
public class JSInterpreter {
    private final String mCode;

    public JSInterpreter(String code) {
        mCode = code;
    }

    public ExtractedFunction extractFunction(String funcName) {
        String name = RegexUtils.escape(funcName);
        Matcher m = RegexUtils.matcher("(?:function\\s+" + name + "|[{;,]\\s*" + name
                + "\\s*=\\s*function|var\\s+" + name + "\\s*=\\s*function)\\s*\\(([^)]*)\\)\\s*\\{([^}]+)\\}", mCode);
        if (!m.find()) {
            throw new ExtractException("Could not find JS function " + funcName);
        }
        String args = m.group(1);
        String body = m.group(2);
        StringBuilder script = new StringBuilder();
        Set<String> objNames = new LinkedHashSet<>();
        Matcher call = RegexUtils.matcher("([a-zA-Z_$][a-zA-Z0-9_$]*)\\.[a-zA-Z_$][a-zA-Z0-9_$]*\\(", body);
        while (call.find()) {
            objNames.add(call.group(1));
        }
        for (String objName : objNames) {
            String obj = RegexUtils.search("(?:var\\s+)?(?<![a-zA-Z0-9_$])" + RegexUtils.escape(objName)
                    + "\\s*=\\s*\\{(?:[^{}]|\\{[^{}]*\\})*\\}", mCode, "object", 0);
            if (obj != null) {
                script.append(obj.startsWith("var") ? obj : "var " + obj).append(";\n");
            }
        }
        script.append("function __sig(").append(args).append("){").append(body).append("}");
        return new ExtractedFunction(script.toString());
    }

    public static class ExtractedFunction implements IFunc {
        private final String mScript;

        ExtractedFunction(String script) {
            mScript = script;
        }

        public Object exec(List<String> args) {
            Context cx = Context.enter();
            try {
                cx.setOptimizationLevel(-1);
                Scriptable scope = cx.initStandardObjects();
                cx.evaluateString(scope, mScript, "player", 1, null);
                Function f = (Function) scope.get("__sig", scope);
                Object res = f.call(cx, scope, scope, args.toArray());
                return Context.toString(res);
            } finally {
                Context.exit();
            }
        }
    }
}
