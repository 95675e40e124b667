/*
 * Writes out, or fills, a map from each keyword to a list of integers.
 */
package telrezo.platform;

import java.util.ArrayList;
import java.util.Map;

public interface IUsedKeywordsSerializer
{
    void Serialize(Map<String, ArrayList<Integer>> dict);
    
    void Deserialize(Map<String, ArrayList<Integer>> dict);
}
