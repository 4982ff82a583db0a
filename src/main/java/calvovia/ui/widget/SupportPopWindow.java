package calvovia.ui.widget;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

public class SupportPopWindow extends PopupWindow {

    private int height;

    public SupportPopWindow(View contentView, int width, int height, boolean focusable){
        super(contentView, width, height, focusable);
    }

    public void setNeedHeight(int height){
        this.height = height;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);

        int allHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        int availableHeight = allHeight - rect.bottom ;

        int yoffset = yoff;
        // If the space below the anchor is short of the needed height, the height is forced. For
        // example, screen 1920, anchor 1600-1700, need 400 and yoff 0 give yoffset -500.
        if (availableHeight - yoffset < height){
            setHeight(height);
            if(rect.top - yoffset > height){
                yoffset = -(yoffset + rect.height() + height);
            }
        }
        super.showAsDropDown(anchor,xoff,yoffset);
    }
}
