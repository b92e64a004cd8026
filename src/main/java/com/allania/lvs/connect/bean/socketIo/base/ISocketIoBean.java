/*
 * Message contract adding an ack id; both its getters are marked to stay out of fastjson output.
 */
package com.allania.lvs.connect.bean.socketIo.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.allania.lvs.connect.socketio.IMessage;

public interface ISocketIoBean extends IMessage
{
    @JSONField(serialize = false)
    public String  getBeanAckId();
    @Override
    @JSONField(serialize = false)
    public String  getAction();
}
