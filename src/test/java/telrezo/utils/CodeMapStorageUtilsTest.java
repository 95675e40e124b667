/*
 * Tests the code map storage made with a null argument. The VIQR map rewrites marked Vietnamese
 * letters as ASCII sequences, while Unicode is a null map that CodeMapUtils.IsUnicodeCodeMap
 * recognises.
 */
package telrezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import telrezo.core.CodeMapUtils;

public class CodeMapStorageUtilsTest {
	/**
	 * JUnit builds a new test object for each test, so every test gets its own storage.
	 */
	private final CodeMapStorageUtils.CodeMapStorage storage = CodeMapStorageUtils.CreateCodeMapStorage(null);

	@Test
	public void viqrEncodesMarkedLetters() {
		HashMap<Character, String> viqr = storage.GetCodeMap("VIQR");
		// Worked example: ệ becomes e^., Đ becomes DD and ư becomes u+, while plain letters and
		// the space pass through unchanged.
		assertEquals("vie^.t DDu+o+`ng", CodeMapUtils.Encode(viqr, "việt Đường"));
		assertFalse(CodeMapUtils.IsUnicodeCodeMap(viqr));
		// Every marked letter, in both cases, is written in plain ASCII.
		String letters = "áàảãạâấầẩẫậăắằẳẵặéèẻẽẹêếềểễệíìỉĩịóòỏõọôốồổỗộơớờởỡợúùủũụưứừửữựýỳỷỹỵđ";
		for (char c : (letters + letters.toUpperCase()).toCharArray())
			assertTrue(c + "", viqr.containsKey(c) && viqr.get(c).matches("[A-Za-z^(+'`?~.]+"));
	}

	@Test
	public void unicodeIsTheNullMap() {
		// Only these two default names are expected, in this order.
		assertArrayEquals(new String[] { "Unicode", "VIQR" }, storage.GetDefaultNames());
		assertNull(storage.GetCodeMap("Unicode"));
		assertTrue(CodeMapUtils.IsUnicodeCodeMap(storage.GetCodeMap("Unicode")));
	}
}
