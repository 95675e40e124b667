/*
 * Loads the shared CompoundWordDictionary from a provider and tracks which objects use it. Init
 * fills the dictionary only while it holds no words. Register and Unregister keep the user list,
 * and removing the last user frees the dictionary's memory, so a later Init reloads from the
 * provider.
 */
package telrezo.core;

import java.util.ArrayList;

/**
 * Quản lý việc nạp dữ liệu cho tập từ mở rộng
 */
public class CompoundWordDictionaryManager
{
    /**
     * Users are compared with equals, and each may be listed only once.
     */
    private final ArrayList<Object> _users = new ArrayList<Object>();
    /**
     * Nhà cung cấp nội dung từ điển
     */
    private final ICompoundWordDictionaryProvider _compoundWordDictionaryProvider;
    /**
     * Đối tượng từ điển gốc
     */
    private CompoundWordDictionary _dictionary;

    public final CompoundWordDictionary getDictionary()
    {
        return _dictionary;
    }

    public CompoundWordDictionaryManager(ICompoundWordDictionaryProvider compoundWordDictionaryProvider)
    {
        _compoundWordDictionaryProvider = compoundWordDictionaryProvider;
        _dictionary = new CompoundWordDictionary();
    }

    /**
     * Khởi tạo từ điển
     * @return Tải xong hay chưa
     */
    public final boolean Init()
    {
        boolean result = false;
        // Loads only when the dictionary is empty; an already loaded dictionary makes Init return
        // false.
        if (getDictionary().getStrings() == null)
        {
            char[][] strings = _compoundWordDictionaryProvider.getStrings();
            if (strings != null)
            {
                getDictionary().SetStrings(strings);
                result = true;
            }
        }
        return result;
    }

    /**
     * Đăng kí sử dụng bộ từ mở rộng
     * @param user Đối tượng đăng kí
     */
    public final void Register(Object user)
    {
        if (_users.contains(user))
        {
            throw new IllegalArgumentException("user has been registered");
        }

        _users.add(user);
    }

    /**
     * Hủy đăng kí sử dụng bộ từ mở rộng
     * @param user Đối tượng cần hủy đăng kí
     */
    public final void Unregister(Object user)
    {
        if (!_users.contains(user))
        {
            throw new IllegalArgumentException("user is not registered");
        }

        _users.remove(user);
        // Once the last user leaves, the words are dropped and getStrings returns null again.
        if (_users.isEmpty())
        {
            getDictionary().FreeMemory();
        }
    }
}
