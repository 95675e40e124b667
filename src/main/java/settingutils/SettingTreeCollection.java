package settingutils;

import java.util.ArrayList;

/**
 * Child list of one SettingTree node; names are unique within it, compared case-insensitively, and
 * every member's parent is the owning tree.
 */
public final class SettingTreeCollection extends ArrayList<SettingTree> {

    private SettingTree _tree;

    public SettingTreeCollection(SettingTree tree) {
        _tree = tree;
    }

    public SettingTree getTree() {
        return _tree;
    }

    @Override
    public boolean add(SettingTree item) {
        String itemName = item.getName();
        for(SettingTree tree : this) {
            if (tree.getName().equalsIgnoreCase(itemName)) {
                throw new IllegalArgumentException("A node with same name has existed : " + itemName);
            }
        }

        // Parent is set before insertion, so a rejected duplicate never has its parent changed.
        item.setParent(_tree);
        return super.add(item);
    }

    /**
     * Create and add a SettingTree with specified name into the collection.
     */
    public SettingTree add(String name) {
        SettingTree st = new SettingTree();
        st.setName(name);
        add(st);
        return st;
    }

    /**
     * Return the index of first SettingTree in this collection with specified name.
     * Note: the comparison is case-insensitive
     */
    public int IndexOf(String name) {
        for(int i=0; i < size(); i++) {
            if (get(i).getName().equalsIgnoreCase(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Find the first SettingTree in this collection with specified name.
     * Note: the comparison is case-insensitive
     */
    public SettingTree Find(String name) {
        int i = IndexOf(name);
        return i >= 0 ? get(i) : null;
    }

    /**
     * Find the SettingTree in this collection by path.
     *
     * @param path The entire path to the target node
     * @return The specified SettingTree, or null if path error
     */
    public SettingTree Find(String... path) {
        if (path.length == 0) {
            return null;
        }

        // Each further element is looked up in the previous node's children, e.g. {"a","b"} finds
        // "b" under "a".
        SettingTree tree = Find(path[0]);
        for (int i=1; i < path.length; i++) {
            if (tree == null) {
                return null;
            }

            tree = tree.getNodes().Find(path[i]);
        }

        return tree;
    }

    /**
     * Find the SettingTree in this collection, and create if not exists.
     *
     * @return The specified SettingTree.
     */
    public SettingTree FindOrCreate(String name) {
        SettingTree st = Find(name);
        if (st == null) {
            st = new SettingTree();
            st.setName(name);
            st.setParent(_tree);
            // Bypasses the overridden add: Find just returned null, so the duplicate scan would
            // only repeat that search.
            super.add(st);
        }

        return st;
    }

    /**
     * Find the SettingTree in this collection, and create if not exists.
     *
     * @param path The entire path to the target node
     * @return The specified SettingTree.
     */
    public SettingTree FindOrCreate(String[] path) {
        // Unlike Find(String...), an empty path fails here with an index error instead of
        // returning null; missing nodes along the path are created.
        SettingTree tree = FindOrCreate(path[0]);
        for (int i=1; i < path.length; i++) {
            tree = tree.getNodes().FindOrCreate(path[i]);
        }

        return tree;
    }

    /**
     * Remove SettingTree with specified name. The comparison is case-insensitive.
     */
    public boolean Remove(String name) {
        boolean result = false;
        int i = IndexOf(name);
        if (i >= 0) {
            // Removes by index, so the node keeps its parent reference after leaving the
            // collection.
            this.remove(i);
            result = true;
        }

        return result;
    }
}
