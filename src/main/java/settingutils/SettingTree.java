/*
 * A node in a settings hierarchy. Each node has a name, a parent link, a collection of child nodes
 * and a collection of its own settings. Both collections are created in the constructor, so they
 * are never null. The lookup and update helpers delegate to those collections, and level and path
 * are found by walking parent links up to a node whose parent is null.
 */
package settingutils;

import java.util.ArrayList;

import dortazo.Utils;

/**
 * Well-formated tree of settings
 */
public final class SettingTree {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	private SettingTree parent;
	
	public SettingTree getParent() {
		return parent;
	}
	
	public void setParent(SettingTree value) {
		parent = value;
	}
	
	/**
	 * Show how deep this tree object is
	 * @return if this object is root, returns 0. If this object is a direct sub tree in root, returns 1
	 */
	public int getLevel() {
		SettingTree current = this;
		int level = 0;
		while (current.getParent() != null) {
			current = current.getParent();
			level += 1;
		}
		return level;
	}
	
	public String[] getFullPath() {
		// Names are gathered from this node up to the root and then reversed. For root R, child A
		// and grandchild B the result is R, A, B, and a null root name is included as null.
		ArrayList<String> path = new ArrayList<String>(getLevel());
		SettingTree current = this;
		do {
			path.add(current.getName());
			current = current.getParent();
		} while (current != null);
		String[] result = path.toArray(new String[0]);
		Utils.Reverse(result);
		return result;
	}

	private SettingTreeCollection nodes;

	public SettingTreeCollection getNodes() {
		return nodes;
	}

	private void setNodes(SettingTreeCollection value) {
		nodes = value;
	}

	private SettingCollection settings;

	public SettingCollection getSettings() {
		return settings;
	}

	private void setSettings(SettingCollection value) {
		settings = value;
	}

	public SettingTree() {
		setNodes(new SettingTreeCollection(this));
		setSettings(new SettingCollection());
	}

	public SettingTree CreateSubTree(String name) {
		SettingTree st = OpenSubTree(name);
		if (st == null) {
			st = getNodes().add(name);
		}
		return st;
	}

	public SettingTree OpenSubTree(String name) {
		return getNodes().Find(name);
	}

	public SettingTree OpenSubTree(String... sections) {
		return getNodes().Find(sections);
	}

	public boolean SubTreeExists(String name) {
		return getNodes().Find(name) != null;
	}

	public Object GetValue(String name) {
		return GetValue(name, null);
	}

	public Object GetValue(String name, Object defaultValue) {
		Setting s = getSettings().Find(name);
		// A setting that exists with a null value returns null, not defaultValue. The default is
		// used only when the name is absent.
		if (s != null) {
			return s.getValue();
		} else {
			return defaultValue;
		}
	}

	public boolean SettingExists(String name) {
		return getSettings().Find(name) != null;
	}

	public void SetValue(String name, Object value) {
		// The setting is created when it is missing, so this never throws for a duplicate name.
		getSettings().FindOrCreate(name).setValue(value);
	}

	public String[] GetChildNodeNames() {
		ArrayList<String> result = new ArrayList<String>();
		for (SettingTree node : getNodes()) {
			result.add(node.getName());
		}
		return result.toArray(new String[0]);
	}
}
