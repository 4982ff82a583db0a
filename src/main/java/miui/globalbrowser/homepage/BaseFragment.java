/*
 * Ties a presenter's lifetime to the fragment: the presenter is built once in the constructor,
 * receives the UI when the activity is created, hears about each resume, and is released when the
 * view is destroyed.
 */
package miui.globalbrowser.homepage;

import android.os.Bundle;

/**
 * 包含了子tab中UI和bass逻辑的基类
 * */
public abstract class BaseFragment<T extends Presenter<U>, U extends Ui>
        extends BrowserHomeBaseFragment
{
    private T mPresenter;

    protected BaseFragment()
    {
        // createPresenter runs inside the base constructor, before subclass field initializers, so
        // an override must not rely on the subclass's own fields.
        mPresenter = createPresenter();
    }

    protected abstract T createPresenter();
    protected abstract U getUi();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mPresenter.onUiReady(getUi());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        mPresenter.onUiResume(getUi());
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        mPresenter.onUiDestroy(getUi());
    }
}
