/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.allania.lvs.connect.works.link.wsmanager;

public interface IWsManager {
}
