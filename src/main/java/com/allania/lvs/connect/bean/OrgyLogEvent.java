/*
 * Declares a class with no fields or methods.
 */
package com.allania.lvs.connect.bean;

public class OrgyLogEvent {
}
