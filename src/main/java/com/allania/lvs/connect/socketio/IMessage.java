/*
 * getAction is excluded from fastjson serialization of the message.
 */
package com.allania.lvs.connect.socketio;

import com.alibaba.fastjson.annotation.JSONField;

/**自定义消息实体需要实现此接口，发送到服务端的消息
 */
public interface IMessage {
    @JSONField(serialize = false)
    String getAction();
}
