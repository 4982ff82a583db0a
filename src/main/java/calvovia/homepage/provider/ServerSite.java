/*
 * Holds one homepage grid entry, which is either a folder of sites or a single site as chosen by
 * grid_type. The query methods look only at folder.siteList. When the folder or its list is null
 * they return false or an empty string, so they say nothing about the single-site case. clone
 * gives a copy whose folder, folder sites and site are new instances, so the copy can be edited
 * without touching the original entry.
 */
package calvovia.homepage.provider;

import calvovia.common.annotation.KeepAll;

import java.util.ArrayList;
import java.util.List;

@KeepAll
public class ServerSite implements Cloneable {
    public static final int SITE_TYPE_CPC = 1;
    public static final int SITE_TYPE_CPI = 2;

    public String site_id;
    public Folder folder;
    public boolean allow_delete;
    public int from_type;
    public GridType grid_type;
    public Site site;
    public int location_position;
    public boolean recommend_app;
    public boolean is_virtual_app;
    public boolean rec;

    /**
     * Decided only by grid_type, so a null grid_type gives false even when folder is set.
     */
    public boolean isFolder() {
        return grid_type == GridType.FOLDER;
    }

    /**
     * True only when every site in the folder is marked deleted. An empty list also gives true,
     * because the loop never finds a live site, while a missing folder or list gives false.
     */
    public boolean isFolderDeleted() {
        if (folder != null && folder.siteList != null) {
            for (Site site : folder.siteList) {
                if (!site.is_deleted)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Stops at the first deleted site. An empty list or a missing folder gives false.
     */
    public boolean hasDeleteItem() {
        if (folder != null && folder.siteList != null) {
            for (Site site : folder.siteList) {
                if (site.is_deleted)
                    return true;
            }
            return false;
        }
        return false;
    }

    public boolean onlyOneItem() {
        if (folder != null && folder.siteList != null) {
            return folder.siteList.size() == 1;
        }
        return false;
    }

    /**
     * Returns the first site's id as stored, which may itself be null. An empty string means there
     * is no folder, list or first site.
     */
    public String getFirstItemId() {
        if (folder != null && folder.siteList != null) {
            if (folder.siteList.size() > 0) {
                return folder.siteList.get(0).site_id;
            }
        }
        return "";
    }

    /**
     * True as soon as any site in the folder has rec set; the entry's own rec field is not
     * consulted.
     */
    public boolean isFolderRec() {
        if (folder != null && folder.siteList != null) {
            for (Site site : folder.siteList) {
                if (site.rec)
                    return true;
            }
            return false;
        }
        return false;
    }

    public enum GridType {
        FOLDER, SITE
    }

    public static class Folder implements Cloneable {
        public String folder_id;
        public String folder_name;
        public ArrayList<Site> siteList;

        @Override
        public Folder clone() {
            try {
                // super.clone copies folder_id and folder_name. The list is rebuilt with cloned
                // sites so edits to the copy's sites do not reach the original. Requires siteList
                // to be non-null to be rebuilt; a null siteList stays null in the copy.
                Folder folder = (Folder) super.clone();
                if (siteList != null) {
                    ArrayList<Site> cloneSiteList = new ArrayList<>();
                    for (Site site : siteList) {
                        cloneSiteList.add(site.clone());
                    }
                    folder.siteList = cloneSiteList;
                }
                return folder;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static class Site implements Cloneable {
        public String site_id;
        public String icon_url;
        public String name;
        public String link_url;
        public int link_type;
        public int app_position;
        public int folder_site_position;
        public int version;
        public String pkg_name;
        public int uniqueId;
        public int site_type;
        public boolean allow_delete;
        public String source_id;
        public String hash;
        public String source_tag;
        public List<String> click_track_url;
        public List<String> imp_track_url;
        public boolean modified;
        public boolean is_deleted;
        public int location_position;
        public boolean rec;

        @Override
        public Site clone() {
            try {
                // Object.clone copies fields one by one, so the copy shares the click_track_url
                // and imp_track_url list instances with the original.
                return (Site) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public ServerSite clone() {
        try {
            // super.clone copies the primitives and site_id. folder and site are then replaced
            // with their own clones, so the copy shares neither with the original.
            ServerSite serverSite = (ServerSite) super.clone();
            if (folder != null) {
                serverSite.folder = folder.clone();
            }
            if (site != null) {
                serverSite.site = site.clone();
            }
            return serverSite;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
