/*
 * Callback whose execute method performs one undo action.
 */
package de.alrelix.ui.main;

public interface UndoOperation {
	abstract void execute();
}
