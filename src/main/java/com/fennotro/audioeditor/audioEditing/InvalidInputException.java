/*
 * Declares an empty checked exception with no fields or message.
 */
package com.fennotro.audioeditor.audioEditing;

public class InvalidInputException extends Exception { }
