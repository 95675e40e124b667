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
	private String privateName;
	
	public String getName() {
		return privateName;
	}
	
	public void setName(String value) {
		privateName = value;
	}
	
	private Object privateValue;
	
	public Object getValue() {
		return privateValue;
	}
	
	public void setValue(Object value) {
		privateValue = value;
	}
	
	private boolean privateIsComment;
	
	/**
	 * Is this setting a comment
	 */
	public boolean getIsComment() {
		return privateIsComment;
	}
	
	public void setIsComment(boolean value) {
		privateIsComment = value;
	}
	
	public Setting() {
	}

	public Setting(String name, Object value, boolean isComment) {
		setName(name);
		setValue(value);
		setIsComment(isComment);
	}
}
