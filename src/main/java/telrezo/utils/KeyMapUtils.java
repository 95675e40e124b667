package telrezo.utils;

import java.util.HashMap;

import settingutils.IniFile;
import settingutils.IniFileOption;
import settingutils.SettingTree;
import telrezo.core.BasicKeyFunction;
import telrezo.core.KeyFunction;

public final class KeyMapUtils {
	/** Kiểu gõ mặc định, cũng là kiểu gõ dùng cho một tên không có trong danh sách */
	private static final String DefaultName = "Telex 2";

	private static final String TelexKeys = "s:DauSac f:DauHuyen r:DauHoi x:DauNga j:DauNang z:XoaDauThanh" +
			" d:D_Đ a:A_Â e:E_Ê o:O_Ô";

	/**
	 * Each setting is one key map: its name, then space-separated "key:function" items, where key
	 * is the lower-case character typed and function a BasicKeyFunction name. Telex 2 differs from
	 * Telex in w, which gives ư on its own, and in [ ] { }, which type ư ơ Ư Ơ. In VNI and VIQR,
	 * whose keys are digits and punctuation, \ (Thoat) makes the next key inside a word a plain
	 * character.
	 */
	private static final String KeyMapData =
		"Telex = " + TelexKeys + " w:UOA_ƯƠĂ\n" +
		"Telex 2 = " + TelexKeys + " w:UOA_ƯƠĂ__Ư [:__ư ]:__ơ {:_Ư }:_Ơ\n" +
		"VNI = 1:DauSac 2:DauHuyen 3:DauHoi 4:DauNga 5:DauNang 0:XoaDauThanh 6:AEO_ÂÊÔ 7:UO_ƯƠ 8:A_Ă" +
				" 9:D_Đ \\:Thoat\n" +
		"VIQR = ':DauSac `:DauHuyen ?:DauHoi ~:DauNga .:DauNang ^:AEO_ÂÊÔ (:A_Ă +:UO_ƯƠ d:D_Đ \\:Thoat";

	/**
	 * Trả về kho các kiểu gõ đọc từ t, mỗi setting là một kiểu gõ; t là null thì dùng các kiểu gõ
	 * có sẵn (Telex, Telex 2, VNI, VIQR).
	 */
	public static KeyMapStorage CreateKeyMapStorage(SettingTree t) {
		if (t == null)
			t = new IniFile(IniFileOption.RemoveEmptyLine | IniFileOption.TrimSettingName
					| IniFileOption.TrimSettingValue).OpenIniContent(KeyMapData);
		return new KeyMapStorage(t);
	}

	public static final class KeyMapStorage {
		private final SettingTree _tree;

		private KeyMapStorage(SettingTree tree) {
			_tree = tree;
		}

		/** Tên các kiểu gõ theo thứ tự trong danh sách */
		public String[] GetDefaultNames() {
			String[] names = new String[_tree.getSettings().size()];
			for (int i = 0; i < names.length; i++)
				names[i] = _tree.getSettings().get(i).getName();
			return names;
		}

		/**
		 * Returns a new map from each lower-case key to its function. A name with no map, such as
		 * one saved by an older version, gives the Telex 2 map, since the input processor needs a
		 * map for every key it reads.
		 */
		public HashMap<Character, KeyFunction> GetKeyMap(String name) {
			String items = (String)_tree.GetValue(name, _tree.GetValue(DefaultName));
			HashMap<Character, KeyFunction> keyMap = new HashMap<Character, KeyFunction>();
			for (String item : items.split(" ")) {
				try {
					keyMap.put(item.charAt(0), new KeyFunction(BasicKeyFunction.Parse(item.substring(2))));
				} catch (Exception e) {
					throw new IllegalArgumentException("Unknown key function: " + item, e);
				}
			}
			return keyMap;
		}
	}
}
