package com.allania.lvs.connect.util;

import com.allania.lvs.connect.bean.BaseResponseBean;

/**
 * Generic server reply {result, code, message, data}; data is a map (LinkedTreeMap after Gson)
 * or a string.
 */
public class NormalResponse extends BaseResponseBean<Object> {
}
