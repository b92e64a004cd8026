package com.component.dxfunctionkits.firebase.manager

import com.component.firebase.bean.DXABTestBean
import com.google.gson.reflect.TypeToken

/**
 * <p>Description ： json与Model转化用到的类型
 * <p>
 **/
class CurABTestTypeToken : TypeToken<HashMap<String?, DXABTestBean?>?>() {}
