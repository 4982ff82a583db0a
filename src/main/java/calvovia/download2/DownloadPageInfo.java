/*
 * Wraps either a section header text or a DownloadInfo row as a SectionMultiEntity for a sectioned
 * list. Header entries leave downloadInfo null and type 0, and getItemType returns the stored
 * type.
 */
package calvovia.download2;

import com.chad.library.adapter.base.entity.SectionMultiEntity;

public class DownloadPageInfo extends SectionMultiEntity<DownloadInfo>{
    public DownloadInfo downloadInfo;
    public String text;
    public int type;


    public DownloadPageInfo(String text,boolean isHeader){
        super(isHeader,text);
        this.text = text;
    }

    public DownloadPageInfo(DownloadInfo info,String text,int type){
        super(info);
        this.downloadInfo = info;
        this.text = text;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }

}
