/*
 * A vertical LinearLayout whose only child is a select-all CheckBox, with the view itself
 * registered as the box's change listener so that toggles reach an OnSelectAllHandler. customize
 * turns action name strings into Action values and hides the checkbox. unSelectAll clears the box
 * without telling the handler.
 */
package calvovia.download2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UITrackListActionView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public enum Action {
        ACTION_PLAY_ALL, ACTION_DOWNLOAD_ALL, ACTION_EDIT_LIST, ACTION_PAUSE_ALL,
        ACTION_RESUME_ALL, ACTION_SCAN, ACTION_FINISH, ACTION_PLAY, ACTION_ADD_TO,
        ACTION_DELETE, ACTION_CLEAR_FROM_LIST, ACTION_ADD_BOOKMARK, ACTION_REMOVE_BOOKMARK,
        ACTION_SHARE
    }

    public interface OnActionClickListener {
        void onActionClicked(Action action);
    }

    public interface OnSelectAllHandler {
        void onSelectAllChanged(boolean selected);
    }

    private OnSelectAllHandler mOnSelectAllHandler;
    /**
     * Points to the same object as selectAllCheckbox, so hiding this view hides the checkbox.
     */
    private View selectAllView;
    private TextView selectAllTextView;
    private CheckBox selectAllCheckbox;
    private OnActionClickListener mOnActionClickListener;
    private Action[] mActions;

    public UITrackListActionView(Context context) {
        this(context, null);
    }

    public UITrackListActionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UITrackListActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        selectAllCheckbox = new CheckBox(context);
        selectAllView = selectAllCheckbox;
        addView(selectAllView);
        selectAllCheckbox.setOnCheckedChangeListener(this);
    }

    public void setOnSelectAllHandler(OnSelectAllHandler onSelectAllHandler) {
        mOnSelectAllHandler = onSelectAllHandler;
    }

    /**
     * Each string must exactly match an Action constant name, such as "ACTION_DELETE";
     * Action.valueOf throws IllegalArgumentException for any other name and NullPointerException
     * for a null entry, leaving mActions partly filled and the checkbox still visible.
     */
    public void customize(String[] actions, OnActionClickListener onActionClickListener, boolean isFloating) {
        mOnActionClickListener = onActionClickListener;
        mActions = new Action[actions.length];
        for (int i = 0; i < actions.length; ++i) {
            mActions[i] = Action.valueOf(actions[i]);
        }
        selectAllView.setVisibility(View.GONE);
    }

    /**
     * Does nothing if the box is already unchecked. Otherwise it detaches the listener before
     * unchecking, so onCheckedChanged does not run and the handler is not told about this
     * programmatic clear, then attaches the listener again so later user toggles are still
     * reported.
     */
    public void unSelectAll() {
        if (selectAllCheckbox.isChecked()) {
            selectAllCheckbox.setOnCheckedChangeListener(null);
            selectAllCheckbox.setChecked(false);
            setSelectAllTextView();
            selectAllCheckbox.setOnCheckedChangeListener(this);
        }
    }

    private void setSelectAllTextView() {
    }

    /**
     * Runs for every change made while this view is the registered listener and passes the new
     * checked state to the handler if one is set.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSelectAllTextView();
        if (mOnSelectAllHandler != null) {
            mOnSelectAllHandler.onSelectAllChanged(buttonView.isChecked());
        }
    }
}
