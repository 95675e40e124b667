package telrezo.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

import telrezo.core.TV;
import telrezo.core.Tone;

public final class CodeMapStorageUtils {
	/** Các chữ có dấu và cách viết VIQR của chúng, theo cùng thứ tự */
	private static final String Letters = "aâăeêioôơuưyđ";
	private static final String[] Codes = "a a^ a( e e^ i o o^ o+ u u+ y dd".split(" ");
	/** Dấu thanh VIQR theo thứ tự Tone.Sac .. Tone.Nang */
	private static final String ToneMarks = "'`?~.";

	/**
	 * Trả về kho các bảng mã theo tên; codeMaps là null thì dùng các bảng mã có sẵn: Unicode (mặc
	 * định) và VIQR. Bảng mã Unicode là null, vì văn bản Unicode được gửi nguyên dạng.
	 */
	public static CodeMapStorage CreateCodeMapStorage(LinkedHashMap<String, HashMap<Character, String>> codeMaps) {
		if (codeMaps == null) {
			codeMaps = new LinkedHashMap<String, HashMap<Character, String>>();
			codeMaps.put("Unicode", null);
			codeMaps.put("VIQR", CreateVIQRCodeMap());
		}
		return new CodeMapStorage(codeMaps);
	}

	/**
	 * Each marked letter, upper and lower case, maps to its base letter, its vowel mark and its
	 * tone mark, e.g. ệ to "e^." and Ư to "U+"; đ maps to "dd".
	 */
	private static HashMap<Character, String> CreateVIQRCodeMap() {
		HashMap<Character, String> codeMap = new HashMap<Character, String>();
		for (int i = 0; i < Letters.length(); i++) {
			char c = Letters.charAt(i);
			if (Codes[i].length() > 1)
				Put(codeMap, c, Codes[i]);
			for (int tone = Tone.Sac; tone <= Tone.Nang && c != 'đ'; tone++)
				Put(codeMap, TV.AddTone(c, tone), Codes[i] + ToneMarks.charAt(tone));
		}
		return codeMap;
	}

	private static void Put(HashMap<Character, String> codeMap, char c, String code) {
		codeMap.put(c, code);
		codeMap.put(Character.toUpperCase(c), code.toUpperCase());
	}

	public static final class CodeMapStorage {
		private final LinkedHashMap<String, HashMap<Character, String>> _codeMaps;

		private CodeMapStorage(LinkedHashMap<String, HashMap<Character, String>> codeMaps) {
			_codeMaps = codeMaps;
		}

		public String[] GetDefaultNames() {
			return _codeMaps.keySet().toArray(new String[0]);
		}

		/** Trả về null (Unicode) cho bảng mã Unicode và cho một tên không có trong kho */
		public HashMap<Character, String> GetCodeMap(String name) {
			return _codeMaps.get(name);
		}
	}
}
