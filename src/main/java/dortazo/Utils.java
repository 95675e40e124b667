package dortazo;

import java.util.List;

/** Chứa chức năng hỗ trợ. */
public final class Utils {
	public static int indexOf(char[] array, char value) {
		final int length = array.length;
    	
        for (int i = 0; i < length; i++)
        	if (array[i] == value)
        		return i;
        
        return -1;
	}
	
	/**
	 * A startIndex at or beyond the length returns -1, while a negative startIndex throws.
	 */
	public static int indexOf(char[] array, int startIndex, char value) {
		final int length = array.length;
    	
        for (int i = startIndex; i < length; i++)
        	if (array[i] == value)
        		return i;
        
        return -1;
	}
	
	public static int lastIndexOf(char[] array, char value) {
		for (int i = array.length - 1; i >= 0; i--)
        	if (array[i] == value)
        		return i;
        
        return -1;
	}
	
	public static int indexOf(int[] array, int value) {
		final int length = array.length;
    	
        for (int i = 0; i < length; i++)
        	if (array[i] == value)
        		return i;
        
        return -1;
	}
	
	/**
	 * Searches only [startIndex, startIndex+count), with no bounds check against the array length.
	 */
	public static int indexOf(int[] array, int value, int startIndex, int count) {
		final int endIndex = startIndex + count;
    	
        for (int i = startIndex; i < endIndex; i++)
        	if (array[i] == value)
        		return i;
        
        return -1;
	}
	
	/**
	 * Calls equals on each element, so a null element in the array throws NullPointerException.
	 */
	public static <T> int indexOf(T[] array, T value) {
		final int length = array.length;
    	
        for (int i = 0; i < length; i++)
        	if (array[i].equals(value))
        		return i;
        
        return -1;
	}
	
	public static <T> boolean contains(T[] array, T value) {
		final int length = array.length;
    	
        for (int i = 0; i < length; i++)
        	if (array[i].equals(value))
        		return true;
        
        return false;
	}
	
	public static boolean contains(int[] array, int value) {
		final int length = array.length;
    	
        for (int i = 0; i < length; i++)
        	if (array[i] == value)
        		return true;
        
        return false;
	}

	/**
	 * Trả về vị trí n xuất hiện value trong String s
	 */
	public static int IndexOfEx(String s, char value, int n) {
		final int length = s.length();
		int count = 0;
		
		for (int i = 0; i < length; i++)
		if (s.charAt(i) == value) {
			if (++count == n) return i;
		}
		
		return -1;
	}
	
	/** Đọc file rồi trả về nội dung. Lưu ý: hàm này file default là UTF-8 */
	public static String ReadAllText(String path) throws Exception {
		java.io.FileInputStream fis = new java.io.FileInputStream(path);
		java.io.InputStreamReader isr = new java.io.InputStreamReader(fis, "UTF-8");
		java.io.BufferedReader in = new java.io.BufferedReader(isr);
        
		StringBuilder filecontent = new StringBuilder();
        
		try {
			String thisline;
			while ((thisline = in.readLine()) != null) {
				// Every line, including the last, gets the platform separator appended, so the
				// result differs from the file when its line ends differ or it lacks a final
				// newline.
				filecontent.append(thisline).append(System.getProperty("line.separator"));
			}
		}
		finally {
			// Closing the BufferedReader also closes the readers and stream beneath it.
			in.close();
			isr.close();
		}
		
		return filecontent.toString();
	}
	
	/** Đọc file rồi trả về nội dung theo dòng. Lưu ý: hàm này file default là UTF-8 */
	public static String[] ReadAllLines(String path) throws Exception {
		java.io.FileInputStream fis = new java.io.FileInputStream(path);
		java.io.InputStreamReader isr = new java.io.InputStreamReader(fis, "UTF-8");
		java.io.BufferedReader in = new java.io.BufferedReader(isr);
        
		java.util.Vector<String> lines = new java.util.Vector<String>();
        
		try {
			String temp;
			
			while ((temp = in.readLine()) != null)
				lines.add(temp);
		}
		finally {
			in.close();
			isr.close();
		}
		
		return lines.toArray(new String[0]);
	}
	
	/** Trả về từng dòng cho string */
	public static String[] GetLines(String s) {
		// Splits on \n only, so \r stays at the end of each line, and trailing empty lines are
		// dropped.
		return s.split("\n");
	}
	
	public static void WriteAllText(String path, String s) throws Exception {
		java.io.FileOutputStream fos = new java.io.FileOutputStream(path);
		java.io.OutputStreamWriter osw = new java.io.OutputStreamWriter(fos, "UTF-8");
		java.io.BufferedWriter out = new java.io.BufferedWriter(osw);
        
		try {
			out.write(s);
		}
		finally {
			out.close();
			osw.close();
			fos.close();
		}
	}
	/** Nếu flagIgnoreCase là true: so sánh 2 chuỗi không phân biệt hoa thường */
	public static boolean Equals(String s1, String s2, boolean flagIgnoreCase) {
		if (flagIgnoreCase) return s1.equalsIgnoreCase(s2);
		else return s1.equals(s2);
	}
	
	public static <T> void Reverse(T[] array) {
		for (int first = 0, last = array.length - 1; first < last; first++, last--) {
			T t = array[first];
			array[first] = array[last];
			array[last] = t;
		}
	}
	
	/**
	 * Trả về chiều dài phần bắt đầu trùng nhau trong 2 chuỗi.
	 */
	public static int ChieuDaiPhanBatDauTrungNhau(CharSequence s1, CharSequence s2) {
		// With "abc" and "abd" the shared prefix length is 2. If one string is a prefix of the
		// other, the result is the shorter length.
		final int s1Length = s1.length(), s2Length = s2.length(), min = Math.min(s1Length, s2Length);
		
		for (int i = 0; i < min; i++)
			if (s1.charAt(i) != s2.charAt(i))
				return i;
		
		return min;
	}
	
	/** Trả về true nếu toàn bộ chữ cái trong s đều là hoa, ngược lại false. Nếu không có ký tự chữ cái, trả về false */
	public static boolean IsUpper(CharSequence s) {
		boolean hasLetter = false;
		char c;
		final int length = s.length();
		
		for (int i = 0; i < length; i++) {
			c = s.charAt(i);
			
			if (Character.isLetter(c)) {
				hasLetter = true;
				
				if (Character.isLowerCase(c))
					return false;
			}
		}
		
		return hasLetter;
	}
	
	/** Trả về true nếu toàn bộ chữ cái trong s đều là thường, ngược lại false. Nếu không có ký tự chữ cái, trả về false */
	public static boolean IsLower(CharSequence s) {
		boolean hasLetter = false;
		char c;
		final int length = s.length();
		
		for (int i = 0; i < length; i++) {
			c = s.charAt(i);
			
			if (Character.isLetter(c)) {
				hasLetter = true;
				
				if (Character.isUpperCase(c))
					return false;
			}
		}
		
		return hasLetter;
	}
	
	/** So sánh hai chuỗi ký tự */
	public static boolean Equals(CharSequence s1, CharSequence s2) {
		final int length;
		boolean ket_qua = false;
		
		if ((length = s1.length()) == s2.length()) {
			for (int i = 0; i < length; i++)
				if (s1.charAt(i) != s2.charAt(i))
					return ket_qua;
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	public static boolean equals(char[] s, char[] s2) {
		final int length;
		boolean ket_qua = false;
		
		if (s.length == (length = s2.length)) {
			for (int i = 0; i < length; i++)
				if (s[i] != s2[i])
					return ket_qua;
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	/**
	 * Positions before sameLengthOffset are not compared; they are assumed already equal.
	 */
	public static boolean equals(char[] s, char[] s2, int sameLengthOffset) {
		final int length;
		boolean ket_qua = false;
		
		if (s.length == (length = s2.length)) {
			for (int i = sameLengthOffset; i < length; i++)
				if (s[i] != s2[i])
					return ket_qua;
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	/** Chuyển List thành mảng */
	public static int[] ToIntArray(List<Integer> vt) {
		int[] ret = new int[vt.size()];
		int i = 0;
		for (Integer e : vt) 
		{ ret[i] = e.intValue(); i++; }
		
		return ret;
	}
	/**
	 * Đếm số ký tự t trong s
	 */
	public static int Count(String s, char t) {
		int count = 0;
		for (int i = 0, length = s.length(); i < length; i++)
		if (s.charAt(i) == t) count++;
		
		return count;
	}
	
	/** So sánh chuỗi s, w [không phân biệt hoa thường] */
	public static boolean startsWithIgnoreCase(String s, String w) {
		boolean ket_qua = false;
		char s_c, w_c;
		final int w_length = w.length();
	
		// A null s returns false, while a null w throws before this line.
		if (s != null && (s.length() >= w_length)) {
			for (int i = 0; i < w_length; i++) {
				s_c = s.charAt(i);
				w_c = w.charAt(i);
				
				// Only toLowerCase is compared, so characters that differ only in uppercase form
				// count as different.
				if ((s_c != w_c) && (Character.toLowerCase(s_c) != Character.toLowerCase(w_c)))
					return ket_qua;
			}
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	/**
	 * So sánh s, w [không phân biệt hoa thường]
	 */
	public static boolean startsWithIgnoreCase(char[] s, char[] w) {
		boolean ket_qua = false;
		char s_c, w_c;
		final int w_length = w.length;
	
		if (s != null && (s.length >= w_length)) {
			for (int i = 0; i < w_length; i++) {
				s_c = s[i];
				w_c = w[i];
				
				if (s_c != w_c && Character.toLowerCase(s_c) != Character.toLowerCase(w_c))
					return ket_qua;
			}
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	/**
	 * So sánh s, w
	 */
	public static boolean startsWith(char[] s, char[] w) {
		boolean ket_qua = false;
		final int w_length = w.length;
	
		if (s.length >= w_length) {
			for (int i = 0; i < w_length; i++)
				if (s[i] != w[i])
					return ket_qua;
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	/**
	 * Skips positions below sameLengthOffset, which the caller has already matched.
	 */
	public static boolean startsWith(char[] s, char[] w, int sameLengthOffset) {
		boolean ket_qua = false;
		final int w_length = w.length;
	
		if (s.length >= w_length) {
			for (int i = sameLengthOffset; i < w_length; i++)
				if (s[i] != w[i])
					return ket_qua;
			
			ket_qua = true;
		}
		
		return ket_qua;
	}
	
	/** Trả về phần tử có giá trị nhỏ nhất trong mảng */
	public static int min(int... m)
	{
		// With no arguments, min returns Integer.MAX_VALUE and max returns Integer.MIN_VALUE.
		int min = Integer.MAX_VALUE;
		for (int x : m)
		if (x < min) min = x;
		
		return min;
	}
	/**
	 * Trả về phần tử có giá trị lớn nhất trong mảng
	 */
	public static int max(int... m)
	{
		int max = Integer.MIN_VALUE;
		for (int x : m)
		if (x > max) max = x;
		
		return max;
	}
}
