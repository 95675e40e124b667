package telrezo.utils;

import telrezo.core.SyllableComposer;

import settingutils.IniFile;
import settingutils.IniFileOption;
import settingutils.SettingTree;

public final class SyllableComposerUtils {
	/**
	 * Each group key has a ".Count" entry and entries 0..Count-1 holding space-separated items.
	 * PAD_NA.i lists the CacNA group indices allowed after CacPAD group i, and NA_PAC.i lists the
	 * CacPAC group indices allowed after CacNA group i. An empty value means no group may follow.
	 */
	private static final String SyllableComposerData = 
		"CacPAD.Count = 3\n" +
		"CacPAD.0 = b ch d đ g gh l m n nh p ph r s t tr v\n" +
		"CacPAD.1 = c h k kh qu th\n" +
		"CacPAD.2 = gi ng ngh x\n" +
		"CacNA.Count = 6\n" +
		"CacNA.0 = ê i ua uê uy y\n" +
		"CacNA.1 = a iê oa uyê yê\n" +
		"CacNA.2 = â ă e o oo ô ơ oe u ư uâ uô ươ\n" +
		"CacNA.3 = oă\n" +
		"CacNA.4 = uơ\n" +
		"CacNA.5 = ai ao au âu ay ây eo êu ia iêu iu oai oao oay oeo oi ôi ơi ưa" +
				" uây ui ưi uôi ươi ươu ưu uya uyu yêu\n" +
		"CacPAC.Count = 3\n" +
		"CacPAC.0 = ch nh\n" +
		"CacPAC.1 = c ng\n" +
		"CacPAC.2 = m n p t\n" +
		"\n" +
		"PAD_NA.0 = 0 1 2 5\n" +
		"PAD_NA.1 = 0 1 2 3 4 5\n" +
		"PAD_NA.2 = 0 1 2 3 5\n" +
		"\n" +
		"NA_PAC.0 = 0 2\n" +
		"NA_PAC.1 = 0 1 2\n" +
		"NA_PAC.2 = 1 2\n" +
		"NA_PAC.3 = 1 2\n" +
		"NA_PAC.4 = \n" +
		"NA_PAC.5 = ";
	
	/** Trả về một đối tượng SyllableComposer để chuyển từ tổ hợp âm đầu, vần, âm cuối thành âm tiết
	 */
	public static SyllableComposer GetDefault() {
		// The content to parse comes from the string above, not from a file.
		IniFile f = new IniFile(IniFileOption.RemoveEmptyLine | IniFileOption.TrimSettingName
				| IniFileOption.TrimSettingValue);
		SettingTree t = f.OpenIniContent(SyllableComposerData);
		
		return CreateGhepVan(t);
	}
	
	/** Trả về một đối tượng SyllableComposer để chuyển từ tổ hợp âm đầu, vần, âm cuối thành âm tiết
	 */
	public static SyllableComposer CreateGhepVan(SettingTree t) {
		
		String[][] CacPAD, CacNA, CacPAC;
		int[][] PAD_NA, NA_PAC;
		
		// mỗi mảng có cấu trúc sau: Count,0,1,...,Count-1
		CacPAD = DocCacAm(t, "CacPAD");
		CacNA = DocCacAm(t, "CacNA");
		CacPAC = DocCacAm(t, "CacPAC");
		
		// mỗi mảng có các khóa 0,1,... theo số phần tử của mảng âm tương ứng
		PAD_NA = DocCacCachGhep(t, "PAD_NA", CacPAD.length);
		// Pairing rows are read per vowel group, so NA_PAC needs exactly as many keys as CacNA has
		// groups (6 here, NA_PAC.0 to NA_PAC.5).
		NA_PAC = DocCacCachGhep(t, "NA_PAC", CacNA.length);
		
		return new SyllableComposer(CacPAD, CacNA, CacPAC, PAD_NA, NA_PAC);
	}
	
	/**
	 * Reads groups mang.0 .. mang.(Count-1). The split uses a single space with limit -1, so a
	 * double space or a trailing space yields an empty-string item instead of being dropped.
	 */
	private static String[][] DocCacAm(SettingTree t, String mang) {
		// Throws NumberFormatException if the Count value is not an integer.
		int Count = Integer.parseInt((String)t.GetValue(mang + ".Count"));

		int lastIndex = Count - 1;
		
		String[][] cacAm = new String[lastIndex + 1][];
		
		for (int i = 0; i <= lastIndex; i++)
			cacAm[i] = ((String)t.GetValue(mang + "." + i)).split("[ ]", -1);
		
		return cacAm;
	}
	
	/**
	 * count is the number of groups on the left side of the pairing, not a value read from the
	 * settings.
	 */
	private static int[][] DocCacCachGhep(SettingTree t, String mang, int count) {
		int lastIndex = count - 1;
		
		int[][] cacCachGhep = new int[lastIndex + 1][];
		
		for (int i = 0; i <= lastIndex; i++) {
			String s = (String)t.GetValue(mang + "." + i);
			
			// An empty value becomes a zero-length array, never null, so a group can be allowed no
			// follower. Splitting "" would instead give [""] and fail in parseInt.
			if (s.length() != 0) {
				String[] temp = s.split("[ ]", -1);
				
				// Chuyển sang int
				int[] nums = new int[temp.length];
				// Any non-numeric token, including one left by an extra space, throws
				// NumberFormatException.
				for (int j = 0; j < nums.length; j++)
					nums[j] = Integer.parseInt(temp[j]);
				
				cacCachGhep[i] = nums;
			}
			else cacCachGhep[i] = new int[0];
		}
		
		return cacCachGhep;
	}
}
