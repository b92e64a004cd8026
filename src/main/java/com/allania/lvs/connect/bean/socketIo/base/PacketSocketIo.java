/*
 * Collects results for one ack id so a caller can block until one arrives or a timeout passes.
 * Producers call processPacket, which queues the result when the packet is null or its ack id
 * matches; the waiting caller takes it through nextResultOrThrow, which then removes this
 * collector from the shared collectors collection passed to the constructor.
 */
package com.allania.lvs.connect.bean.socketIo.base;

import android.text.TextUtils;

import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PacketSocketIo
{
    /**
     * Bounded at 5000 results; processPacket drops the oldest entries to make room instead of
     * blocking.
     */
    private final ArrayBlockingQueue<String> resultQueue = new ArrayBlockingQueue<String>(
            5000);
    private boolean cancelled = false;
    private String ackId;
    public Collection<PacketSocketIo> collectors;

    public PacketSocketIo(Collection<PacketSocketIo> collectors, String ackId)
    {
        this.ackId = ackId;
        this.collectors = collectors;
    }

    private volatile long waitStart;


    /**
     * Waits up to timeOut ms in total. An interrupt ends the wait at once and returns null,
     * with the thread's interrupt flag restored.
     */
    public String nextResult(long timeOut)
    {
        waitStart = System.currentTimeMillis();
        String result = null;
        long waitTime = timeOut;
        do
        {
            try
            {
                result = resultQueue.poll(waitTime,
                        TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return null;
            }

            if (result != null)
            {
                return result;
            }

            // Remaining time is recomputed from the start time; e.g. timeOut 3000 with 3000 ms
            // already spent gives 0 and ends the loop.
            waitTime = timeOut -
                    (System.currentTimeMillis() - waitStart);
        }
        while (waitTime > 0);
        return null;
    }

    public String nextResultOrThrow(long timeOut) throws Exception
    {
        String result = nextResult(timeOut);
        cancelled = true;
        // Removal happens on both success and timeout, so the collector leaves the shared
        // collection after a single wait.
        collectors.remove(this);
        // An empty string result is treated the same as no result and raises TimeoutException.
        if (TextUtils.isEmpty(result))
        {
            throw new TimeoutException("timeOut");
        }
        return result;
    }

    /**
     * 返回true 表示已处理
     */
    public boolean processPacket(SocketIoBean packet, String result)
    {

        if (packet != null && !ackId.equals(packet.getAckId()))
            return false;

        while (!resultQueue.offer(result))
        {
            resultQueue.poll();
        }

        return true;
    }
}
