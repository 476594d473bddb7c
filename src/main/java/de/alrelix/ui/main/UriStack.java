/*
 * Holds a named stack of UniqueUri entries as an array that is replaced, not edited, on each
 * change. clear and load first take a snapshot, an UndoOperation that remembers the current array,
 * and then install a new one, so executing the undo restores the earlier stack exactly. pop and
 * setUris change the stack without returning an undo.
 */
package de.alrelix.ui.main;

import android.net.Uri;

import de.alrelix.data.flow.FlowAction;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.util.UniqueUri;

import java.util.Arrays;

public class UriStack {

    private final String name;

    public UriStack(String name) {
        this.name = name;
    }

    private UniqueUri[] uris = new UniqueUri[0];

    private UndoOperation snapshot() {
        return new UndoOperation() {
            // Captures the array reference at snapshot time; restoring it works because later
            // changes assign a fresh array instead of writing into this one.
            private UniqueUri[] previousUris = uris;

            @Override
            public void execute() {
                if (Logs.isEnabled()) {
                    Logs.d("exec " + name + " undo: " + Arrays.toString(uris) + " => " + Arrays.toString(previousUris));
                }
                uris = previousUris;
            }
        };
    }

    public UndoOperation clear() {
        UndoOperation undoOperation = snapshot();
        uris = new UniqueUri[0];
        return undoOperation;
    }

    public UniqueUri[] getUris() {
        return uris;
    }

    public UndoOperation load(Uri baseUri, FlowAction flowAction) {
        UndoOperation undoOperation = snapshot();
        switch (flowAction) {
            case PUSH:
                // PUSH grows the stack by one and puts the new entry on top: a stack of 2 becomes
                // 3, with the base URI at index 2.
                uris = Arrays.copyOf(uris, uris.length + 1);
                uris[uris.length - 1] = new UniqueUri(baseUri);
                break;

            case RESET:
                uris = new UniqueUri[]{new UniqueUri(baseUri)};
                break;

            case REPLACE:
                // REPLACE on an empty stack acts like a one-element push, filling the slot
                // allocated here.
                if (uris.length == 0) {
                    uris = new UniqueUri[1];
                }

                // Copies before overwriting the top, so the array held by the snapshot stays
                // unchanged.
                uris = Arrays.copyOf(uris, uris.length);
                uris[uris.length - 1] = new UniqueUri(baseUri);
                break;

            default:
                throw new IllegalArgumentException("unsupported action " + flowAction);
        }
        return undoOperation;
    }

    public void pop() {
        // At least one entry must remain; popping a stack of 0 or 1 entries throws.
        if (uris.length <= 1)
            throw new IllegalStateException("should not pop stack with " + uris.length + " elements");
        uris = Arrays.copyOf(uris, uris.length - 1);
    }

    public void setUris(UniqueUri[] uris) {
        this.uris = uris;
    }

    @Override
    public String toString() {
        return name + "=" + Arrays.toString(uris);
    }
}
