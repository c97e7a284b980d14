/*
 * Base scene configuration type that adds nothing to BaseBean.
 */
package com.renledex.xiangshui.devicemanager;

import com.renledex.xiangshui.common.bean.BaseBean;

public class SceneConfig extends BaseBean{//基本情景


}
