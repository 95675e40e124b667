package dortazo;

public final class ArrayList<E> extends java.util.ArrayList<E> {
	public ArrayList(int initialCapacity) { 
		super(initialCapacity);
	}
	
	public ArrayList() {
		super();
	}
	
	/**
	 * Widens removeRange from protected to public so callers outside subclasses can remove a
	 * range.
	 */
	@Override
	public void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
	}
	
	/**
	 * Lấy phần tử cuối danh sách. Nếu danh sách trống trả về null
	 */
	public E GetLastItem() {
		return (this.size() == 0) ? null : this.get(this.size() - 1);
	}
	
	/**
	 * Xóa phần tử cuối danh sách
	 */
	public void RemoveAtLast() {
		// Throws IndexOutOfBoundsException on an empty list.
		this.remove(this.size() - 1);
	}
	
	/**
	 * This is an overload, not an override of equals(Object), so it is chosen only when the
	 * argument's static type is this ArrayList. Elements are compared with equals, so a null
	 * element in this list throws.
	 */
	public boolean equals(ArrayList<E> l) {
		boolean b = false;
		if ( this.size() == l.size() ) {
			for (int i = 0; i < this.size(); i++) {
				if ( !this.get(i).equals(l.get(i)) ) return b;
			}
			b = true;
		}
		
		return b;
	}
	
	public boolean equals(E[] l) {
		boolean b = false;
		if ( this.size() == l.length ) {
			for (int i = 0; i < this.size(); i++) {
				if ( !this.get(i).equals(l[i]) ) return b;
			}
			b = true;
		}
		
		return b;
	}

	/**
	 * The result is really an Object[], so assigning it to a concrete array type such as String[]
	 * throws ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public E[] CopyToArray(int sourceIndex) {
		// sourceIndex must be between 0 and size(). For example, with size 5 and sourceIndex 2 the
		// result holds elements 2..4, length 3.
		Object[] temp = new Object[this.size() - sourceIndex];
		
		for (int i = sourceIndex; i < this.size(); i++)
			temp[i - sourceIndex] = get(i);
		
		return (E[]) temp;
	}
	
	@SuppressWarnings("unchecked")
	public E[] CopyToArray(int sourceIndex, int length) {
		Object temp[] = new Object[length];
		for (int i = 0; i < length; i++)
			temp[i] = get(i + sourceIndex);
		
		return (E[]) temp;
	}
	
	/**
	 * Lấy length phần tử cuối danh sách
	 * @param length
	 * @return mảng kết quả
	 */
	public E[] CopyToArrayFromLast(int length) {
		// length must not exceed size(), or the start index becomes negative and the array size
		// invalid.
		return this.CopyToArray(this.size() - length);
	}
}
