/*
 * Holds its Ui from onUiReady until onUiDestroy. onUiDestroy is final and calls onUiUnready before
 * clearing the reference, so getUi returns null outside that span.
 */
package calvovia.homepage;

public abstract class Presenter<U extends Ui>{
    private U mUi;

    public void onUiReady(U ui){
        mUi = ui;
    }

    public final void onUiDestroy(U ui) {
        onUiUnready(ui);
        mUi = null;
    }

    public void onUiUnready(U ui) { }

    public void onUiResume(U ui) { }

    public abstract void onFirstDraw();

    public void onTabShow(U ui) { }

    public U getUi() {
        return mUi;
    }
}
