/*
 * Receipt message with public fields for the receive id, request type, processed flag and server
 * time; its action name is fixed.
 */
package com.allania.lvs.connect.bean.socketIo.base;

import com.allania.lvs.connect.socketio.IMessage;

public class MsgRecReceipt implements IMessage
{
    public String receiveId;
    public boolean processed;
    public String requestType;

    //接收完成后，处理时间
    public long serverTime;

    @Override
    public String getAction()
    {
        return "MsgRecReceipt";
    }
}
