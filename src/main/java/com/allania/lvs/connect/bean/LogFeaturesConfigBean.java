/*
 * Binds BaseResponseBean's type argument to HashMap<String, Integer> and adds nothing.
 */
package com.allania.lvs.connect.bean;

import java.util.HashMap;

public class LogFeaturesConfigBean extends BaseResponseBean<HashMap<String,Integer>>{

}
