/*
 * Single callback that hands each listener the updated HomePageSettingBean.
 */
package calvovia.common2.transaction.Interface;

import calvovia.common2.provider.HomePageSettingBean;

public interface IHomePageDataChanged {

    void HomePageDataChanged(HomePageSettingBean homePageSettingBean);
}
