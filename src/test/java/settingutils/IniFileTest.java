/*
 * Tests IniFile reading and saving. One test checks that an indented section tag still opens a new
 * section; the other saves a SettingTree into a temporary directory and reads it back.
 */
package settingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IniFileTest {

	@Test
	public void indentedTagStartsItsSection() {
		// With RemoveEmptyLine, "  [B]" must still start section B, so b=2 goes to B and A keeps
		// exactly one setting.
		SettingTree t = new IniFile(IniFileOption.RemoveEmptyLine).OpenIniContent("[A]\na=1\n  [B]\nb=2");
		assertEquals(1, t.OpenSubTree("A").getSettings().size());
		assertEquals(1, t.OpenSubTree("B").getSettings().size());
	}

	@Test
	public void treeIsSavedInsideTheDirectory() throws Exception {
		File dir = Files.createTempDirectory("ini").toFile();
		SettingTree t = new SettingTree();
		t.setName("Config");
		t.CreateSubTree("A").SetValue("a", "1");
		// Only a directory is passed, and the file name comes from the tree name, so the test then
		// looks for Config.ini.
		new IniFile().SaveAsIniFile(t, dir.getPath());
		File saved = new File(dir, "Config.ini");
		assertTrue(saved.isFile());
		assertEquals("1", new IniFile().OpenIniFile(saved.getPath()).OpenSubTree("A").GetValue("a"));
		// The file is removed first because File.delete fails on a directory that is not empty.
		saved.delete();
		dir.delete();
	}
}
