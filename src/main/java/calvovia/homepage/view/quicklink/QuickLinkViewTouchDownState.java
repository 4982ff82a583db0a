/*
 * Source-only annotation for the quick link view's touch-down states. Values 0 to 7 cover none,
 * the first horizontal page and the head card variants of the first vertical page with and without
 * edit mode; 10 and 11 mark the second vertical and horizontal pages.
 */
package calvovia.homepage.view.quicklink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.PARAMETER})
@interface QuickLinkViewTouchDownState {
    int STATE_NONE = 0;
    int HORIZONTAL_1_STATE = 1;
    int VERTICAL_1_SHOW_HEAD_CARD_STATE = 2;
    int VERTICAL_1_HIDE_HEAD_CARD_STATE = 3;
    int VERTICAL_1_EDIT_SHOW_HEAD_CARD_STATE = 4;
    int VERTICAL_1_EDIT_HIDE_HEAD_CARD_STATE = 5;
    int VERTICAL_1_NO_HEAD_CARD_STATE = 6;
    int VERTICAL_1_EDIT_NO_HEAD_CARD_STATE = 7;
    int VERTICAL_2_STATE = 10;
    int HORIZONTAL_2_STATE = 11;

}
