package org.android.chrome.browser.jsdownloader.youtubeDl.youtube;

import android.text.TextUtils;

import org.android.chrome.browser.jsdownloader.youtubeDl.ExtractException;
import org.android.chrome.browser.jsdownloader.youtubeDl.RegexUtils;
import org.android.chrome.browser.jsdownloader.youtubeDl.extractor.YoutubeIE;
import org.json.JSONArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the signature function of a player: from the cache when this player and signature shape
 * were seen before, else by running the player's own function once on a test string and keeping
 * where each character went (the spec).
 */
public class ExtractSignatureFunction {
    private static final String CACHE_SECTION = "youtube-sigfuncs";

    private static final String[] PLAYER_ID_REGEXS = {
            "/s/player/([a-zA-Z0-9_-]{8,})/",
            "/([a-zA-Z0-9_-]{8,})/player(?:_ias\\.vflset(?:/[a-zA-Z]{2,3}_[a-zA-Z]{2,3})?|-plasma-ias-(?:phone|tablet)-[a-z]{2}_[A-Z]{2}\\.vflset)/base\\.js$",
            "\\b(vfl[a-zA-Z0-9_-]+)\\b.*?\\.js$",
    };

    private static final String[] SIG_FUNC_REGEXS = {
            "\\b[cs]\\s*&&\\s*[adf]\\.set\\([^,]+\\s*,\\s*encodeURIComponent\\s*\\(\\s*([a-zA-Z0-9$]+)\\(",
            "\\b[a-zA-Z0-9]+\\s*&&\\s*[a-zA-Z0-9]+\\.set\\([^,]+\\s*,\\s*encodeURIComponent\\s*\\(\\s*([a-zA-Z0-9$]+)\\(",
            "\\bm=([a-zA-Z0-9$]{2,})\\(decodeURIComponent\\(h\\.s\\)\\)",
            "\\bc&&\\(c=([a-zA-Z0-9$]{2,})\\(decodeURIComponent\\(c\\)\\)",
            "(?:\\b|[^a-zA-Z0-9$])([a-zA-Z0-9$]{2,})\\s*=\\s*function\\(\\s*a\\s*\\)\\s*\\{\\s*a\\s*=\\s*a\\.split\\(\\s*\"\"\\s*\\)",
            "([a-zA-Z0-9$]+)\\s*=\\s*function\\(\\s*a\\s*\\)\\s*\\{\\s*a\\s*=\\s*a\\.split\\(\\s*\"\"\\s*\\)",
    };

    private final YoutubeIE mIE;
    private final String mVideoId;
    private final String mPlayerUrl;
    private final String mExampleSig;

    public ExtractSignatureFunction(YoutubeIE ie, String videoId, String playerUrl, String exampleSig) {
        mIE = ie;
        mVideoId = videoId;
        mPlayerUrl = playerUrl;
        mExampleSig = exampleSig;
    }

    public IFunc extractSigFunc() {
        String playerId = RegexUtils.search(PLAYER_ID_REGEXS, mPlayerUrl, "player id", 1);
        if (TextUtils.isEmpty(playerId)) {
            throw new ExtractException("Cannot identify player " + mPlayerUrl);
        }
        String funcId = playerId.replaceAll("[^a-zA-Z0-9_.-]", "_") + "_" + PlayId.signatureCacheId(mExampleSig);
        List<Integer> spec = mIE.mYoutubeDL.mCache.load(CACHE_SECTION, funcId, null);
        if (spec != null) {
            return new ExtractSigFunc(spec);
        }

        String code;
        try {
            code = mIE.downloadWebPage(mPlayerUrl);
        } catch (IOException e) {
            throw new ExtractException("Cannot download player " + mPlayerUrl + ": " + e);
        }
        if (TextUtils.isEmpty(code)) {
            throw new ExtractException("Cannot download player " + mPlayerUrl + " for video " + mVideoId);
        }
        String funcName = RegexUtils.search(SIG_FUNC_REGEXS, code, "signature function name", 1);
        if (TextUtils.isEmpty(funcName)) {
            throw new ExtractException("Cannot find the signature function in " + mPlayerUrl);
        }
        JSInterpreter.ExtractedFunction func = new JSInterpreter(code).extractFunction(funcName);

        StringBuilder test = new StringBuilder();
        for (int i = 0; i < mExampleSig.length(); i++) {
            test.append((char) i);
        }
        String res = (String) func.exec(Collections.singletonList(test.toString()));
        spec = new ArrayList<>();
        for (int i = 0; i < res.length(); i++) {
            spec.add((int) res.charAt(i));
        }
        mIE.mYoutubeDL.mCache.store(CACHE_SECTION, funcId, new JSONArray(spec).toString(), null);
        return new ExtractSigFunc(spec);
    }
}
