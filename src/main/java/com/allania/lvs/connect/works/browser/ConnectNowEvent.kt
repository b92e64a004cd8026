/*
 * Carries no data; its type alone marks the event.
 */
package com.allania.lvs.connect.works.browser

class ConnectNowEvent
