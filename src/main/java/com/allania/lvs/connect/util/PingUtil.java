/*
 * Declares an empty public class with no fields or methods.
 */
package com.allania.lvs.connect.util;

public class PingUtil {}
