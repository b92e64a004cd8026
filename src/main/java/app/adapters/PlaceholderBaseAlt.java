/*
 * Empty class with no fields, methods or constructors of its own.
 */
package app.adapters;

@SuppressWarnings({"unused", "ClassMayBeInterface"})
public class PlaceholderBaseAlt {
}
