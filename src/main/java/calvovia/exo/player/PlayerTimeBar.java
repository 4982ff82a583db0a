/*
 * Draws the time bar's scrubber in a custom opaque colour. After the parent constructor has built
 * its paints, the parent's private scrubber paint is swapped for a new one by reflection.
 */
package calvovia.exo.player;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import calvovia.exo.utils.ReflectionUtils;

public class PlayerTimeBar extends DefaultTimeBar {

    public PlayerTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint scrubberPaint = new Paint();
        scrubberPaint.setColor(0xFF0E97FD);

        // Reflection to set time bar scrubberPaint
        ReflectionUtils.hookReplace(DefaultTimeBar.class,this,"scrubberPaint",scrubberPaint);
    }
}
