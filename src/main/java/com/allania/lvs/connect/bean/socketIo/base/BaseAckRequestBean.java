/*
 * Abstract base for request beans that carry an ack id, exposed through getBeanAckId; subclasses
 * supply getAction, which is marked to stay out of fastjson output.
 */
package com.allania.lvs.connect.bean.socketIo.base;

import com.alibaba.fastjson.annotation.JSONField;

@ApiClassAnnotation(cls = String.class)
public abstract class BaseAckRequestBean implements ISocketIoBean
{
    private String ackId;

    @Override
    public String  getBeanAckId(){
        return getAckId();
    }

    public String getAckId()
    {
        return ackId;
    }

    public void setAckId(String ackId)
    {
        this.ackId = ackId;
    }


    @Override
    @JSONField(serialize = false)
    public abstract String getAction();
}
