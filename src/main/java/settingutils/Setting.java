/*
 * One line of a section as read from INI content: a name, an optional value and a flag that marks
 * it as a comment. A null value means the line had no delimiter, and IniFile writes such a setting
 * as its name alone.
 */
package settingutils;

/**
 * This class represents setting/comment between two sections
 */
public final class Setting {
	private String name;
	
	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	private Object value;
	
	public Object getValue() {
		return value;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	
	private boolean isComment;
	
	/**
	 * Is this setting a comment
	 */
	public boolean getIsComment() {
		return isComment;
	}
	
	public void setIsComment(boolean value) {
		isComment = value;
	}
	
	public Setting() {
	}

	public Setting(String name, Object value, boolean isComment) {
		setName(name);
		setValue(value);
		setIsComment(isComment);
	}
}
