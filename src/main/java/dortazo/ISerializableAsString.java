package dortazo;

/**
 * Serialize output is meant to be accepted back by Deserialize to restore the same state.
 */
public interface ISerializableAsString {
	/**
	 * Khởi tạo lại đối tượng bằng cách load từ một String
	 */
	public void Deserialize(String s);
	
	/**
	 * Lưu trạng thái của đối tượng thành String
	 */
	public String Serialize();
}
