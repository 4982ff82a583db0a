/*
 * Binds the play view's player to each new SurfaceTexture, while still passing every callback on
 * to any listener set from outside, and lets the texture survive one detach. The view registers
 * itself as its own listener, and the setter override only stores other listeners so callbacks can
 * be forwarded to them. Calling tempDetachWindow before a detach makes onDetachedFromWindow save
 * the current texture, which makes onSurfaceTextureDestroyed return false.
 * onViewDetachedFromWindow then puts the saved texture back and clears it.
 */
package calvovia.exo.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import calvovia.exo.base.config.ExoPlayerConfig;

public class PlayerTextureView extends TextureView
        implements TextureView.SurfaceTextureListener,View.OnAttachStateChangeListener {
    private IPlayView mPlayView;
    private SurfaceTextureListener mOrigListener;

    private SurfaceTexture mTmpSavedSurfaceTexture;
    private boolean mShouldSavedSurfaceTexture = false;

    public PlayerTextureView(Context context,IPlayView playView){
        super(context);
        mPlayView = playView;
        init();
    }

    private void init() {
        addOnAttachStateChangeListener(this);
        super.setSurfaceTextureListener(this);
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Any listener other than this view is only kept for forwarding, so this view stays the
        // registered listener; passing null clears the forwarded listener.
        if(listener != this){
            mOrigListener = listener;
            return;
        }else{
            super.setSurfaceTextureListener(listener);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if(mOrigListener != null){
            mOrigListener.onSurfaceTextureAvailable(surface,width,height);
        }
        // Rebinds only when the play view reports this view as its texture view, so an inactive
        // texture view doesn't take over the video surface.
        if(mPlayView.getTextureView() == this){
            mPlayView.clearVideoSurface();
            mPlayView.ensureVideoSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if(mOrigListener != null){
            mOrigListener.onSurfaceTextureSizeChanged(surface,width,height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if(mOrigListener != null){
            mOrigListener.onSurfaceTextureDestroyed(surface);
        }
        // False tells TextureView not to release the texture, so it is kept while the play view is
        // paused or a texture is saved for a temporary detach; in every other case true lets it be
        // released.
        boolean ret = !mPlayView.isViewPaused() && mTmpSavedSurfaceTexture == null;
        if(ExoPlayerConfig.getInstance().isDebug()) {
            Log.d("PlayerTextureView","onSurfaceTextureDestroyed: ret="+ret);
        }
        return ret;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if(mOrigListener != null){
            mOrigListener.onSurfaceTextureUpdated(surface);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // One-shot flag: only the first detach after tempDetachWindow saves the texture.
        if(mShouldSavedSurfaceTexture){
            mShouldSavedSurfaceTexture = false;
            mTmpSavedSurfaceTexture = getSurfaceTexture();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if(mTmpSavedSurfaceTexture != null){
            // Reattaches only if the view no longer holds the saved texture, then drops the
            // reference so later destroy callbacks no longer see a saved texture.
            if(getSurfaceTexture() != mTmpSavedSurfaceTexture){
                setSurfaceTexture(mTmpSavedSurfaceTexture);
            }
            mTmpSavedSurfaceTexture = null;
        }
    }

    public void tempDetachWindow(){
        mShouldSavedSurfaceTexture = true;
    }
}
