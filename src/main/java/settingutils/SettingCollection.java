/*
 * A list of settings whose names are kept unique. add throws IllegalArgumentException when a name
 * already exists, comparing with or without case as IgnoreCaseStringComparison says, and lookups
 * follow the same rule.
 */
package settingutils;

import java.util.ArrayList;

import dortazo.Utils;

public final class SettingCollection extends ArrayList<Setting> {
	
	public boolean IgnoreCaseStringComparison;
	public SettingCollection() {
		IgnoreCaseStringComparison = true;
	}
	
	/**
	 * Add setting (exception if name is existed)
	 */
	@Override
	public boolean add(Setting item) {
		for (Setting s : this) {
			if (Utils.Equals(s.getName(), item.getName(), IgnoreCaseStringComparison))
				throw new java.lang.IllegalArgumentException("A setting with same name has existed : " + item.getName());
		}
		return super.add(item);
	}

	/**
	 * Find setting by name
	 */
	public Setting Find(String name) {
		for (Setting s : this) {
			if (Utils.Equals(s.getName(), name, IgnoreCaseStringComparison))
				return s;
		}
		return null;
	}

	/**
	 * Find or CREATE setting by that name if not found
	 */
	public Setting FindOrCreate(String name) {
		Setting s = Find(name);
		if (s == null) {
			s = new Setting();
			s.setName(name);
			// Find has just shown that the name is absent, so the checked add is bypassed.
			super.add(s);
		}
		return s;
	}

	public boolean remove(String item) {
		for (int i = 0; i < size(); i++) {
			if (Utils.Equals(get(i).getName(), item, IgnoreCaseStringComparison)) {
				// i is an int, so this calls ArrayList.remove(int) rather than this method. Only
				// the first match is removed.
				remove(i);
				return true;
			}
		}
		return false;
	}
}
