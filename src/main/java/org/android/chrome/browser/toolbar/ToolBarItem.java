/*
 * Compound toolbar button that inflates a layout holding a main image and a tips overlay image.
 * XML attributes supply the initial drawables and the main image's size; the setters forward to
 * the matching ImageView, and the enabled state is passed to both.
 */
package org.android.chrome.browser.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.happy.browser.R;

public class ToolBarItem extends FrameLayout {

    private ImageView imgItem;
    private ImageView tipsItem;

    private static  final String TAG = "ToolBarItem";

    /**
     * Without attributes, the main image keeps the size set in the inflated layout and shows no
     * drawables.
     */
    public ToolBarItem(@NonNull Context context) {
        super(context);
        init(context, null);
    }



    public ToolBarItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaches the layout as children of this FrameLayout; the lookups below depend on its
        // img_item and tips_item ids.
        LayoutInflater.from(context).inflate(R.layout.tool_bar_item, this);
        setClickable(true);
        setFocusable(true);

        imgItem = (ImageView) this.findViewById(R.id.img_item);
        tipsItem = (ImageView) this.findViewById(R.id.tips_item);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.ToolBarItem);
            Drawable tips = ta.getDrawable(R.styleable.ToolBarItem_showImgTips);
            Drawable img = ta.getDrawable(R.styleable.ToolBarItem_itemSrc);

            // -2 equals WRAP_CONTENT, so whenever attrs is present but a size attribute is
            // missing, wrap content replaces the layout's own value; the float dimension is
            // truncated by the cast.
            imgItem.getLayoutParams().width = (int) ta.getDimension(R.styleable.ToolBarItem_itemWidth, -2);
            imgItem.getLayoutParams().height = (int) ta.getDimension(R.styleable.ToolBarItem_itemHeight, -2);



            if (img != null) {
                imgItem.setImageDrawable(img);
            }
            if (tips != null) {
                tipsItem.setImageDrawable(tips);
            }

            // Recycled only after every attribute has been read.
            ta.recycle();
        }
    }

    public ImageView getImageItem(){
        return imgItem;
    }

    public void setImageResource(@DrawableRes int res) {
        imgItem.setImageResource(res);
    }

    public void setTipsResource(@DrawableRes int res) {
        tipsItem.setImageResource(res);
    }

    public void setImageBitmap(Bitmap bitmap){
      imgItem.setImageBitmap(bitmap);
    }

    public void setTipsBitmap(Bitmap bitmap){
        tipsItem.setImageBitmap(bitmap);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and affects only the tips overlay.
     */
    public void setTipsVisibility(int visibility) {
        tipsItem.setVisibility(visibility);
    }

    /**
     * Passed to both children so their state-list drawables show the disabled state too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imgItem.setEnabled(enabled);
        tipsItem.setEnabled(enabled);
    }

}
