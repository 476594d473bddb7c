package de.alrelix.ui.main;

/**
 * Passed to onCreateContentView as its tracking interface.
 */
public interface Destroyable {

	void destroy();
}
