/*
 * Holder for an ack id, which processPacket compares against a collector's own id.
 */
package com.allania.lvs.connect.bean.socketIo.base;

public class SocketIoBean
{
    private String ackId;

    public String getAckId()
    {
        return ackId;
    }

    public void setAckId(String ackId)
    {
        this.ackId = ackId;
    }


}
