/*
 * Bit flags for IniFile.Options. Each flag is a distinct power of two, so flags combine with
 * bitwise OR and are tested with AND: RemoveCommentLine | TrimSettingName is 1 | 64 = 65.
 */
package settingutils;

/**
 * 0-th bit (LSB): 0 = keep comment line, 1 = remove comment line<br/>
 * 1-th bit: 0 = keep empty line, 1 = remove empty line<br/>
 * 2-th bit: 0 = section name is a plain name, 1 = section name is a path split by the section path separator<br/>
 * 3-th bit: 0 = each line is one setting, 1 = setting name can hold multiple names split by the setting name separator<br/>
 * 4-th bit: 0 = keep line with NO VALUE, 1 = remove line with NO VALUE<br/>
 * 5-th bit: 0 = keep comment char in value, 1 = remove comment char in value<br/>
 * 6-th bit: 0 = keep setting name untouched, 1 = setting name is trimmed<br/>
 * 7-th bit: 0 = keep setting value untouched, 1 = setting value is trimmed<br/>
 * 8-th bit: 0 = case insensitive, 1 = case sensitive
 */
public final class IniFileOption {
	/**
	 * No bits set: every line is kept, names and values stay untrimmed, section names are plain
	 * and name comparison ignores case.
	 */
	public final static int Default = 0;
	/**
	 * Remove comment lines when reading settings
	 */
	public final static int RemoveCommentLine = 1;
	public final static int RemoveEmptyLine = 1 << 1;
	
	public final static int DetectSectionPath = 1 << 2;
	public final static int DetectMultiSettingInOneLine = 1 << 3;
	public final static int RemoveLineWithNoValue = 1 << 4;
	
	public final static int RemoveCommentInValue = 1 << 5;
	public final static int TrimSettingName = 1 << 6;
	public final static int TrimSettingValue = 1 << 7;
	
	public final static int SettingNameCaseSensitive = 1 << 8;
}
