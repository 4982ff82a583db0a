package org.android.chrome.browser.jsdownloader.youtubeDl.youtube;

import java.util.List;

/**
 * A signature function reduced to its spec: the output is the input's characters at the spec's
 * indexes, in order.
 */
public class ExtractSigFunc implements IFunc {
    private final List<Integer> mSpec;

    public ExtractSigFunc(List<Integer> spec) {
        mSpec = spec;
    }

    public String exec(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i : mSpec) {
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }
}
