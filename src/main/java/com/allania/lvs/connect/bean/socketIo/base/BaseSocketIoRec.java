package com.allania.lvs.connect.bean.socketIo.base;

/**
 * Public fields: strings start null, requestReceipt starts false.
 */
public class BaseSocketIoRec
{
    //请求worker类型 用于匹配请求
    public String requestType;
    //请求uuid 用于匹配 需要receipt的
    public String requestId;
    //是否需要返回receipt ， 用作匹配 并转发到具体的worker
    public boolean requestReceipt;
}
