/*
 * Holds the status code, message and payload of a server reply parsed from a JSON envelope with a
 * "head" object and a "data" field. parse is the only place that fills the fields, and isOk checks
 * the code.
 */
package miui.globalbrowser.common.retrofit;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
    private int code;
    private String msg;

    private String data;

    public boolean isOk() {
        // Only an exact 200 counts as success; a missing code parses as 0.
        return code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public static BaseResponse parse(String rawJson) throws JSONException {
        /**
         * raw json data
         * {
         *     "head" : {
         *         "code" : 200,
         *         "msg"  : "ok"
         *     },
         *     "data" : "response is here"
         * }
        */
        try {
            BaseResponse baseResponse = new BaseResponse();
            JSONObject object = new JSONObject(rawJson);
            // A missing "head" throws JSONException; a head that isn't an object throws
            // ClassCastException, which the catch below does not intercept.
            JSONObject head = (JSONObject) object.get("head");
            // opt getters never throw: absent code becomes 0 and absent msg or data becomes "".
            int code = head.optInt("code");
            String msg = head.optString("msg");
            // A non-string data value, such as a nested object, is kept as its text form.
            String data = object.optString("data");
            baseResponse.setCode(code);
            baseResponse.setMsg(msg);
            baseResponse.setData(data);
            return baseResponse;
        } catch (JSONException e) {
            throw e;
        }
    }
}
