/*
 * A class with no fields, constructors or methods of its own.
 */
package io.alvarix.signage.usb.model;

public class EmptyModel {
}
