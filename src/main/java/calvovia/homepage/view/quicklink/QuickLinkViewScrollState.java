/*
 * Source-only annotation whose int constants, 0 through 10, name the quick link view's scroll
 * states. They cover horizontal pages, the second vertical page, and the first vertical page with
 * the head card shown, hidden, absent, over-scrolled or in edit mode.
 */
package calvovia.homepage.view.quicklink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
@interface QuickLinkViewScrollState {
    int STATE_NONE = 0;
    int HORIZONTAL_1_STATE = 1;
    int VERTICAL_1_HIDE_OR_SHOW_HEAD_CARD_STATE = 2;
    int VERTICAL_1_SHOW_HEAD_CARD_PULL_TO_OVER_SCROLL_STATE = 3;
    int VERTICAL_1_HEAD_CARD_HIDED_SCROLL_ITEM_STATE = 4;
    int VERTICAL_1_SHOWED_HEAD_CARD_EDIT_STATE = 5;
    int VERTICAL_1_HEAD_CARD_HIDED_EDIT_STATE = 6;
    int VERTICAL_1_NO_HEAD_CARD_STATE = 7;
    int VERTICAL_1_NO_HEAD_CARD_EDIT_STATE = 8;
    int VERTICAL_2_STATE = 9;
    int HORIZONTAL_2_STATE = 10;
}
