package com.renledex.xiangshui.common.bean;

import java.io.Serializable;

/**
 * Base of the app's data objects. They are Serializable so they can be copied and passed as
 * intent extras.
 */
public class BaseBean implements Serializable {

    /**
     * Log tag of the concrete class. Transient, so neither Gson nor Java serialization writes it.
     */
    protected transient String TAG = getClass().getSimpleName();
}
