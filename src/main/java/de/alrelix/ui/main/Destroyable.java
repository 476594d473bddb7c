package de.alrelix.ui.main;

/**
 * Passed to onCreateContentView as its retained data.
 */
public interface Destroyable {

	void destroy();
}
