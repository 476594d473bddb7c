/*
 * Declares an empty marker interface with no methods.
 */
package de.alrelix.ui.category;

public interface FilterItem {

}
