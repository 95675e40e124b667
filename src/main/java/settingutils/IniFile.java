/*
 * Parses INI-style text into a SettingTree and writes a tree back out as INI text. ReadSettings
 * first fills the root with every line before the first section tag. The outer loop then visits
 * each tag, finds or creates its node and hands the following lines to ReadSettings, which returns
 * the last line it consumed so the loop resumes at the next tag. The Options bitmask and the
 * public delimiter fields steer both reading and writing, so a tree round-trips only while they
 * stay the same. Writing recurses through child nodes and prefixes each header with its parent's
 * full name.
 */
package settingutils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import dortazo.DotNetToJavaStringHelper;
import dortazo.Path;
import dortazo.Utils;

/**
 * <p>
 * File format:<br/>
 * - Sections are defined by {@code [section_path]} tags; settings before the 1st section tag go to the root tree<br/>
 * - Any lines/settings after a section tag belong to that section until the next section tag<br/>
 * - Empty lines and comment lines are kept as settings unless the options remove them<br/>
 * </p>
 */
public final class IniFile {
	/**
	 * Default char that show a comment line
	 */
	public final static char DefaultCommentChar = ';';
	public final static char DefaultNameValueDelimChar = '=';
	public final static char DefaultSectionCloseChar = ']';
	public final static char DefaultSectionOpenChar = '[';
	public final static char DefaultSectionPathSeparatorChar = '.';
	public final static char DefaultSettingNameSeparatorChar = '&';

	/**
	 * A bitwise OR of IniFileOption flags. Each parsing step tests its own bit with a mask, so any
	 * combination is allowed.
	 */
	public int Options = 0;
	public char CommentChar = DefaultCommentChar;
	public char NameValueDelimChar = DefaultNameValueDelimChar;
	public char SectionCloseChar = DefaultSectionCloseChar;
	public char SectionOpenChar = DefaultSectionOpenChar;
	public char SectionPathSeparatorChar = DefaultSectionPathSeparatorChar;
	public char SettingNameSeparatorChar = DefaultSettingNameSeparatorChar;
	
	public IniFile() {
		Options = IniFileOption.Default;
	}
	
	public IniFile(int iniOption) {
		Options = iniOption;
	}

	private static IniFile _default;
	/**
	 * Get default IniFile object for default uses.
	 */
	public static IniFile getDefault() {
		// Created on the first call and shared after that, so changing its public fields affects
		// every caller that uses the default instance.
		if (_default == null)
			_default = new IniFile();
		return _default;
	}

	private String[] ReadAllLines(String path) throws Exception {
		return Utils.ReadAllLines(path);
	}

	/**
	 * Read all INI settings from file. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[Top.sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 */
	public SettingTree OpenIniFile(String filePath) throws Exception {
		// The root takes the name that File.getName returns, extension included: settings.ini for
		// /a/settings.ini.
		return OpenIniFile(filePath, new File(filePath).getName());
	}
	
	/**
	 * Read all INI settings from file. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 */
	public SettingTree OpenIniFile(String filePath, String rootName) throws Exception {
		return OpenIniContent(ReadAllLines(filePath), rootName);
	}

	/**
	 * Read all INI settings from a string that contains INI content. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 */
	public SettingTree OpenIniContent(String iniContent) {
		return OpenIniContent(Utils.GetLines(iniContent), null);
	}
	
	/**
	 * Read all INI settings from a string that contains INI content. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 * @param rootName Name of root tree
	 */
	public SettingTree OpenIniContent(String iniContent, String rootName) {
		return OpenIniContent(Utils.GetLines(iniContent), rootName);
	}
	
	/**
	 * Read all INI settings from an array of string that contains INI content. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 */
	public SettingTree OpenIniContent(String[] iniContent) {
		return OpenIniContent(iniContent, null);
	}
	
	/**
	 * Read all INI settings from an array of string that contains INI content. <br/>
	 * {@code
	 * 		; This is comment<br/>
	 * 		[Top]<br/>
	 * 		A=B<br/>
	 * 		[sub]<br/>
	 * 		B = C<br/>
	 * 		D =E<br/>
	 * 		F   =G<br/>
	 * 	}
	 * @param rootName Name of root tree
	 */
	public SettingTree OpenIniContent(String[] iniContent, String rootName) {
		SettingTree rootTree = new SettingTree();
		rootTree.setName(rootName);
		
		int lastIndex = iniContent.length - 1;
		// The root's settings are the lines from index 0 up to the first tag. The returned index
		// is not needed, because the loop below rescans from the start and skips every line that
		// is not a tag.
		ReadSettings(rootTree, iniContent, lastIndex, 0);
		
		for (int i = 0; i <= lastIndex; i++) {
			String line = iniContent[i].trim();
			if (line.length() == 0)
				continue;

			if (line.charAt(0) != SectionOpenChar)
				continue;

			int closeSectionCharIndex = line.indexOf(SectionCloseChar);
			if (closeSectionCharIndex >= 0) {
				// The name is the text between the open char and the first close char. Anything
				// after the close char is dropped, so [Top.sub] x gives Top.sub.
				String sectionName = line.substring(1, closeSectionCharIndex);
				SettingTree st = null;
				try {
					// With DetectSectionPath, the name is split on the quoted separator, since '.'
					// is a regex metacharacter. Limit -1 keeps empty parts, so a..b gives a, an
					// empty name and b. Without this option the whole name, dots included, becomes
					// one node.
					if ((Options & IniFileOption.DetectSectionPath) != 0)
						st = rootTree.getNodes().FindOrCreate(sectionName.split(Pattern.quote(new Character(SectionPathSeparatorChar).toString()), -1));
					else
						st = rootTree.getNodes().FindOrCreate(sectionName);
				} catch (Exception e) { // Error occurred, skip this section
					// The section is skipped. Its lines are then passed over, because this loop
					// ignores every line that is not a tag.
					continue;
				}
				// ReadSettings returns the line before the next tag, or the last index, so the
				// loop's i++ lands exactly on the next tag or ends the loop.
				i = ReadSettings(st, iniContent, lastIndex, i + 1);
			}
		}

		return rootTree;
	}

	public String[] GetFlatSectionsFromFile(String iniPath) throws Exception {
		return GetFlatSections(ReadAllLines(iniPath));
	}

	public String[] GetFlatSections(String iniContent) {
		return GetFlatSections(Utils.GetLines(iniContent));
	}
	
	public String[] GetFlatSections(String[] iniContent) {
		int lastIndex = iniContent.length - 1;

		ArrayList<String> sections = new ArrayList<String>();

		for (int i = 0; i <= lastIndex; i++) {
			String line = iniContent[i].trim();
			if (line.length() == 0)
				continue;

			if (line.charAt(0) != SectionOpenChar)
				continue;

			int closeSectionCharIndex = line.indexOf(SectionCloseChar);
			if (closeSectionCharIndex >= 0)
				sections.add(line.substring(1, closeSectionCharIndex));

		}

		// Names come back in file order exactly as written, separators included, and a repeated
		// tag appears once for each occurrence.
		return sections.toArray(new String[0]);
	}

	public SettingTree QuickGetSettingTree(String iniPath, String sectionName) throws Exception {
		return QuickGetSettingTree(Utils.ReadAllLines(iniPath), sectionName);
	}
	
	public SettingTree QuickGetSettingTreeFromContent(String iniContent, String sectionName) throws Exception {
		return QuickGetSettingTree(Utils.GetLines(iniContent), sectionName);
	}

	public SettingTree QuickGetSettingTree(String[] iniContent, String sectionName) {
		int lastIndex = iniContent.length - 1;
		for (int i = 0; i <= lastIndex; i++) {
			String line = iniContent[i].trim();
			if (line.length() == 0)
				continue;
			if (line.charAt(0) != SectionOpenChar)
				continue;

			int closeSectionCharIndex = line.indexOf(SectionCloseChar);
			if (closeSectionCharIndex >= 0) {
				String readSectionName = line.substring(1, closeSectionCharIndex);
				// This name match always ignores case, whatever the SettingNameCaseSensitive
				// option says, and the first matching tag wins. The tag is compared whole, never
				// split into a path.
				if (readSectionName.equalsIgnoreCase(sectionName)) {
					SettingTree st = new SettingTree();
					if ((Options & IniFileOption.SettingNameCaseSensitive) != 0) {
						st.getSettings().IgnoreCaseStringComparison = false;
					}
					st.setName(readSectionName);
					ReadSettings(st, iniContent, lastIndex, i + 1);
					return st;
				}
			}
				
		}

		return null;
	}

	public SettingTree QuickGetSettingTreeFromContent (String iniContent, int sectionIndex) {
		return QuickGetSettingTree(Utils.GetLines(iniContent), sectionIndex);
	}
	
	/**
	 * Read a specified section from array of string that contains INI content
	 */
	public SettingTree QuickGetSettingTree(String[] iniContent, int sectionIndex) {
		int currentSectionIndex = 0;

		int lastIndex = iniContent.length - 1;
		for (int i = 0; i <= lastIndex; i++) {
			String line = iniContent[i].trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.charAt(0) != SectionOpenChar) {
				continue;
			}

			int closeSectionCharIndex = line.indexOf(SectionCloseChar);
			if (closeSectionCharIndex >= 0) {
				// Indexes count only tag lines and start at 0, so index 1 reads the second tag.
				// Lines before the first tag can never be reached this way.
				if (sectionIndex == currentSectionIndex) {
					String readSectionName = line.substring(1, closeSectionCharIndex);
					SettingTree st = new SettingTree();
					if ((Options & IniFileOption.SettingNameCaseSensitive) != 0) {
						st.getSettings().IgnoreCaseStringComparison = false;
					}
					st.setName(readSectionName);
					ReadSettings(st, iniContent, lastIndex, i + 1);
					return st;
				}
				currentSectionIndex += 1;
			}
		}

		return null;
	}

	private int ReadSettings(SettingTree st, String[] iniContent, int lastIndex, int start) {
		// This must be set before any add, because SettingCollection uses this flag to compare
		// names and throws on a name that is already present.
		if ((Options & IniFileOption.SettingNameCaseSensitive) != 0) {
			st.getSettings().IgnoreCaseStringComparison = false;
		}
		
		int i = start;
		while (i <= lastIndex) {
			String line = iniContent[i];
			// The line is not trimmed, so only a truly empty line lands here. A whitespace-only
			// line falls through to the no-delimiter branch, where RemoveLineWithNoValue decides
			// whether it is kept.
			if (line.length() == 0) { // is empty line
				if ((Options & IniFileOption.RemoveEmptyLine) == 0) {
					Setting newSetting = new Setting();
					newSetting.setName(line);
					st.getSettings().add(newSetting);
				}
				i++;
				continue;
			}
			// A tag line may be indented, as the tag search in OpenIniContent trims it too.
			if (line.trim().indexOf(SectionOpenChar) == 0) { // next section found
				if (line.indexOf(SectionCloseChar) >= 0) {
					// Step back to the line before the tag so that the caller's increment reaches
					// the tag itself.
					i--;
					break;
				}
			}
			if (line.charAt(0) == CommentChar) { // is comment line
				if ((Options & IniFileOption.RemoveCommentLine) == 0) { // not remove comment
					Setting newSetting = new Setting();
					// The comment char is stripped and the rest is stored as the name.
					// SettingToString adds the char back when writing.
					newSetting.setName(line.substring(1));
					newSetting.setIsComment(true);
					st.getSettings().add(newSetting);
				}
				i++;
				continue;
			}

			int index = line.indexOf(NameValueDelimChar);
			// index > 0 requires a non-empty name, so a line such as =x is handled like a line
			// without a delimiter.
			if (index > 0) {
				String settingName = line.substring(0, index);
				if ((Options & IniFileOption.TrimSettingName) != 0) {
					settingName = line.substring(0, index).trim();
				}
				String settingValue = line.substring(index + 1);
				if ((Options & IniFileOption.TrimSettingValue) != 0) {
					settingValue = settingValue.trim();
				}
				// Trimming happens before the comment cut, and the cut only applies past position
				// 0. With both trim flags set, a = b ; c gives name a and value "b " with a
				// trailing space, while a value that starts with the comment char is kept whole.
				if ((Options & IniFileOption.RemoveCommentInValue) != 0) { // Remove comment char in value also
	
					int indexOfCommentChar = settingValue.indexOf(CommentChar);
					if (indexOfCommentChar > 0) // has comment char
						settingValue = settingValue.substring(0, indexOfCommentChar);
				}
				if ((Options & IniFileOption.DetectMultiSettingInOneLine) != 0) { // one line can contain multiple setting
					// split reads the separator as a regular expression. The default & has no
					// special meaning there, so a&b=1 yields two settings, a and b, each with
					// value 1.
					String[] settingNames = settingName.split("" + SettingNameSeparatorChar);
					for (String name : settingNames) {
						Setting newSetting = new Setting();
						newSetting.setName(name);
						newSetting.setValue(settingValue);
						st.getSettings().add(newSetting);
					}
				} else { // 1 line = 1 setting
					Setting newSetting = new Setting();
					newSetting.setName(settingName);
					newSetting.setValue(settingValue);
					st.getSettings().add(newSetting);
				}
			} else { // Line without name/value delimiter
				if ((Options & IniFileOption.RemoveLineWithNoValue) == 0) {
					Setting newSetting = new Setting();
					newSetting.setName(line);
					st.getSettings().add(newSetting);
				}
			}
			i++;
		}

		// Returning lastIndex rather than lastIndex + 1 keeps the caller's index in range, and its
		// next increment ends its loop.
		if (i > lastIndex) { // reached the end of content
			return lastIndex;
		} else {
			return i;
		}
	}
	
	/**
	 * Convert a settings tree to INI content.
	 */
	public String SaveAsIniContent(SettingTree rootSettingTree, boolean saveRootSettingToContent) {
		StringBuilder sb = new StringBuilder();

		String rootNodeName = rootSettingTree.getName();
		// A named root is written as a section of its own, with every descendant nested under its
		// name. Otherwise only the child nodes are written, and settings held directly by the root
		// are left out.
		if (saveRootSettingToContent && !DotNetToJavaStringHelper.isNullOrEmpty(rootNodeName)) {
			WriteSection(sb, rootSettingTree, null);
		} else {
			for (SettingTree node : rootSettingTree.getNodes()) {
				WriteSection(sb, node, null);
			}
		}

		return sb.toString();
	}

	public void SaveAsIniFile(SettingTree rootSettingTree,  String baseDirectoryPath) throws Exception {
		// The path joins the directory and the root name plus .ini with the platform's separator,
		// giving base/Config.ini for a root named Config.
		SaveAsIniFile(rootSettingTree, Path.Combine(baseDirectoryPath, rootSettingTree.getName() + ".ini"), false);
	}

	/**
	 * Write all settings to an INI file.
	 * @param filePath path of the file to write
	 */
	public void SaveAsIniFile(SettingTree rootSettingTree, String filePath, boolean saveRootSettingToContent) throws Exception {
		Utils.WriteAllText(filePath, SaveAsIniContent(rootSettingTree, saveRootSettingToContent));
	}

	private void WriteSection(StringBuilder sb, SettingTree st, String parentFullName) {
		String fullname = null;
		if (DotNetToJavaStringHelper.isNullOrEmpty(parentFullName)) {
			fullname = st.getName();
		} else {
			// Headers carry the full path, so root R with child A and grandchild B writes [R],
			// [R.A] and [R.A.B]. Reading that text back nests the sections again only with
			// DetectSectionPath.
			fullname = parentFullName + SectionPathSeparatorChar + st.getName();
		}
		sb.append(SectionOpenChar + fullname + SectionCloseChar + '\n');

		for (Setting s : st.getSettings()) {
			sb.append(SettingToString(s) + '\n');
		}

		// Every section ends with a blank line. Reading it back without RemoveEmptyLine stores
		// that line as a setting with an empty name.
		sb.append("\n");

		for (SettingTree node : st.getNodes()) {
			WriteSection(sb, node, fullname);
		}
	}

	public String SettingToString(Setting s) {
		if (s.getIsComment()) {
			return CommentChar + s.getName();
		} else if (s.getValue() == null) {
			return s.getName();
		} else {
			return s.getName() + NameValueDelimChar + s.getValue();
		}
	}
}
