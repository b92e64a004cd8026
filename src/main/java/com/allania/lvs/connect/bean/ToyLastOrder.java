/*
 * Records an order string for a toy id together with the time the record was made.
 */
package com.allania.lvs.connect.bean;

import java.util.Date;

public class ToyLastOrder {
    public long created;
    public String order;
    public String toyId;

    public ToyLastOrder(String toyId, String order) {
        this.toyId = toyId;
        this.order = order;
        // Stamped once at construction as milliseconds since the epoch. The fields are public, so
        // callers can still overwrite it.
        this.created = new Date().getTime();
    }

    public long getCreated() {
        return this.created;
    }

    public String getOrder() {
        return this.order;
    }

    public String getToyId() {
        return this.toyId;
    }
}
