package de.alrelix.ui.general;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A path through a menu hierarchy, with a path like {0, 0, 1} identifying the 2nd child
 * of the 1st child of the 1st child of the root item.
 */
public class MenuPath implements Parcelable, Comparable<MenuPath>, Iterable<Integer> {
    /**
     * A path travels through a Parcel as its int array alone.
     */
    public static final Parcelable.Creator<MenuPath> CREATOR = new Parcelable.Creator<MenuPath>() {
        public MenuPath createFromParcel(Parcel in) {
            return new MenuPath(in);
        }

        public MenuPath[] newArray(int size) {
            return new MenuPath[size];
        }
    };

    private final int[] nodes;

    /**
     * Calling this with no arguments gives the root path, of length 0.
     */
    public static MenuPath create(int... nodes) {
        return new MenuPath(nodes);
    }

    private MenuPath(Parcel parcel) {
        nodes = parcel.createIntArray();
    }

    private MenuPath(int[] nodes) {
        this.nodes = nodes;
    }

    @Override
    public int compareTo(@NotNull MenuPath menuPath) {
        // Lexicographic order, so a parent sorts before its children and they sort before the
        // parent's next sibling: {0} < {0,1} < {1}. This matches the depth-first row order in
        // MyLeftMenu.
        final int min = Math.min(nodes.length, menuPath.nodes.length);
        for (int i = 0; i < min; i++) {
            int c = nodes[i] - menuPath.nodes[i];
            if (c != 0) {
                return c;
            }
        }
        // When one path is a prefix of the other, the shorter one sorts first.
        return nodes.length - menuPath.nodes.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MenuPath menuPath = (MenuPath) o;
        return Arrays.equals(nodes, menuPath.nodes);
    }

    public int getLength() {
        return nodes.length;
    }

    /**
     * Returns a path that points to the parent of this path.
     * The parent of the root path is the root path itself.
     */
    public MenuPath getParent() {
        return new MenuPath(Arrays.copyOf(nodes, Math.max(0, nodes.length - 1)));
    }

    public boolean hasEqualFirstNode(@NotNull MenuPath other) {
        // Compares the top-level branch only. This is false when either path is the root.
        return nodes.length > 0 && other.nodes.length > 0 && nodes[0] == other.nodes[0];
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both compare the node arrays.
        return Arrays.hashCode(nodes);
    }

    /**
     * Returns whether this path is on the path to other, i.e. is an ancestor of other
     * or other itself.
     * Reflexive, not an equivalence relation
     */
    public boolean isOnPath(MenuPath other) {
        int[] otherNodes = other.nodes;
        // The root, being empty, is on the path to every path.
        if (nodes.length > otherNodes.length) {
            return false;
        }
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != otherNodes[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            int index = 0;

            public boolean hasNext() {
                return index < nodes.length;
            }

            public Integer next() {
                return nodes[index++];
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public String toString() {
        return Arrays.toString(nodes);
    }

    public MenuPath withAppendedNode(int newNode) {
        // Works on a copy, so this path is unchanged: {0,2}.withAppendedNode(1) gives {0,2,1}.
        final int[] nodes = Arrays.copyOf(this.nodes, this.nodes.length + 1);
        nodes[nodes.length - 1] = newNode;
        return new MenuPath(nodes);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeIntArray(nodes);
    }
}
