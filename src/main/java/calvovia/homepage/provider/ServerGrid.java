/*
 * Holds one parsed quick-link reply from the server: top and bottom site lists, virtual apps, ad
 * settings and ad entries. Small checks report whether each part is usable. All list fields start
 * empty rather than null, so the checks can call isEmpty directly.
 */
package calvovia.homepage.provider;

import android.text.TextUtils;

import calvovia.common.annotation.KeepAll;

import java.util.ArrayList;

@KeepAll
public class ServerGrid {
    public String tagId;
    public String bottomTitle;

    public boolean showAd = true;

    public boolean forceShowAd = false;

    public boolean topSwitch = false;
    public int reload;

    public boolean needUpdateBottomGrids = true;

    public ArrayList<ServerSite> topGrids = new ArrayList<ServerSite>();
    public ArrayList<ServerSite> bottomGrids = new ArrayList<ServerSite>();
    public ArrayList<adGrids> adGridsList = new ArrayList<adGrids>();
    public ArrayList<ServerSite> virtualApps = new ArrayList<>();

    public boolean isTopGridsValid() {
        return !topGrids.isEmpty();
    }

    public boolean isBottomGridsValid() {
        return !bottomGrids.isEmpty();
    }

    /**
     * Ads are usable only with both a non-empty tagId and at least one adGrids entry.
     */
    public boolean isAdValid() {
        return !TextUtils.isEmpty(tagId) && !adGridsList.isEmpty();
    }

    @Override
    public String toString() {
        // reload, needUpdateBottomGrids and virtualApps are left out of this text.
        return "ServerGrid{" +
                "tagId='" + tagId + '\'' +
                ", bottomTitle='" + bottomTitle + '\'' +
                ", showAd=" + showAd +
                ", forceShowAd=" + forceShowAd +
                ", topSwitch=" + topSwitch +
                ", topGrids=" + topGrids +
                ", bottomGrids=" + bottomGrids +
                ", adGridsList=" + adGridsList +
                '}';
    }

    @KeepAll
    public static class adGrids {
        public boolean rec;

        @Override
        public String toString() {
            return "adGrids{" +
                    "rec=" + rec +
                    '}';
        }
    }
}
