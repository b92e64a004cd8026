/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.allania.lvs.connect.bean;

public class SeverResponseEvent {
}
