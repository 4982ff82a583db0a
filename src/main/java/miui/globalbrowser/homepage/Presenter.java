/*
 * Holds the UI from onUiReady until onUiDestroy. The final onUiDestroy calls the onUiUnready hook
 * before clearing the UI.
 */
package miui.globalbrowser.homepage;

/**
 * 基类
 * */
public abstract class Presenter<U extends Ui>
{
    private U mUi;

    public void onUiReady(U ui)
    {
        mUi = ui;
    }

    public final void onUiDestroy(U ui)
    {
        onUiUnready(ui);
        mUi = null;
    }

    public void onUiResume(U ui)
    {

    }

    public void onUiUnready(U ui)
    {

    }
}
