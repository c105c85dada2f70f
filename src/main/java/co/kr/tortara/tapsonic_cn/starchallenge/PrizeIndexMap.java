/*
 * Maps prize levels 1 to 3 to list positions 0 to 2 of a given prize list. A level is left out
 * when its position is past the end of the list.
 */
package co.kr.tortara.tapsonic_cn.starchallenge;

import java.util.ArrayList;
import java.util.HashMap;

public final class PrizeIndexMap {
    
    ArrayList<Prize> prizes = null;
    HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    
    public PrizeIndexMap(ArrayList<Prize> prizes) {
        this.prizes = prizes;
        buildIndexMap();
    }
    
    public final void buildIndexMap() {
    	indexMap.clear();
        for (int i = 0; i < 3; ++i) {
        	putIndex(i, i + 1);
        }
    }
    
    /**
     * A negative index or one at or past the list size is dropped. An existing entry for the same
     * level is overwritten.
     */
    public final void putIndex(int index, int prizeLevel) {
        if (index < 0 || index >= prizes.size())
            return;
        
        indexMap.put(prizeLevel, index);
    }
}
