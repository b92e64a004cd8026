/*
 * Counts element occurrences and computes the multiset symmetric difference of two collections.
 * symmetricDifference counts each input with countOccurrences and visits each distinct element of
 * either input once. It adds each element as many times as its two counts differ, reading the
 * counts with getCount.
 */
package com.allania.lvs.connect.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {
    // 对称差(并集-交集)
    public static Collection symmetricDifference(final Collection coll1, final Collection coll2) {
        // A null collection counts as empty, so the other input is copied whole.
        if (coll1 == null && coll2 == null) {
            return new ArrayList();
        }else if(coll1 == null){
            return new ArrayList(coll2);
        }else if(coll2==null){
            return new ArrayList(coll1);
        }
        final Collection result = new ArrayList();
        Map<Object, Integer> cardinality1
                = countOccurrences(coll1);
        Map<Object, Integer> cardinality2
                = countOccurrences(coll2);
        // The set only supplies each distinct element once, matched by equals and hashCode; result
        // order follows HashSet iteration, not input order.
        final Set union = new HashSet(coll1);
        union.addAll(coll2);
        final Iterator it = union.iterator();
        while (it.hasNext()) {
            final Object obj = it.next();
            final int intersectionAmount
                    = Math.min(
                    getCount(obj, cardinality1),
                    getCount(obj, cardinality2)
            );
            // Max minus min is the difference of the two counts. For example, [a,a,b] and [a,c]
            // give a once (2 vs 1), b once and c once.
            final int symmetricDifferenceAmount
                    = Math.max(
                    getCount(obj, cardinality1),
                    getCount(obj, cardinality2)
            ) - intersectionAmount;

            for (int i = 0; i < symmetricDifferenceAmount; i++) {
                result.add(obj);
            }
        }
        return result;
    }

    // 计算集合内每个元素出现次数

    /**
     * Converts a Collection into a Map describing the number of occurrences.
     *
     * @param coll
     * @return Map<Object Integer>
     */
    public static Map<Object, Integer> countOccurrences(Collection coll) {
        final Map<Object, Integer> count = new HashMap<>();
        if (coll == null) {
            return count;
        }
        final Iterator it = coll.iterator();
        while (it.hasNext()) {
            final Object obj = it.next();
            final Integer c = count.get(obj);
            if (c == null) {
                count.put(obj, 1);
            } else {
                count.put(obj, c + 1);
            }
        }
        return count;
    }

    // 计算某一元素出现次数

    /**
     * Returns the number of occurrences of obj in the given
     * Map (of counts), or zero if obj not in map.
     *
     * @param obj
     * @param map
     * @return int
     */
    public static int getCount(Object obj, Map map) {
        // The map must hold Integer values, as countOccurrences builds them; an absent key counts
        // as 0.
        final Integer count = (Integer) map.get(obj);
        if (count != null) {
            return count.intValue();
        }
        return 0;
    }
}
