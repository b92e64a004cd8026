/*
 * Checked exception with just the implicit no-argument constructor; methods that throw it must
 * declare it.
 */
package com.allania.lvs.connect.network.exception;

public class ToySizeException extends Exception {

}
