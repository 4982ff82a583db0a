/*
 * View abstraction exposing its TextureView and paused state, with hooks to clear the video
 * surface or ensure one from a given SurfaceTexture.
 */
package calvovia.exo.player;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public interface IPlayView {

    TextureView getTextureView();

    boolean isViewPaused();

    void clearVideoSurface();

    void ensureVideoSurface(SurfaceTexture st);
}
