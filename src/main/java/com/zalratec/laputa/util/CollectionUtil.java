/*
 * Set-style operations on generic collections in which null and empty inputs are treated alike,
 * and every result is unmodifiable. Elements are matched with contains, so equals decides
 * membership, and duplicates in the first collection are kept. complement reuses differ with its
 * arguments swapped.
 */
package com.zalratec.laputa.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * @ClassName: CollectionUtil
 * @Description: 集合判断及操作函数
 */
public class CollectionUtil {

    /**
     * 判断一个集合是否为空，这个函数用法最大限度的确保了集合不为空的情况下才调用size()函数
     * 
     * @param c 集合
     * @return 集合为null或没有元素时返回true
     */
    public static <T> boolean isEmptyCollection(Collection<T> c) {
        return null == c || c.size() == 0;
    }

    /**
     * 集合的交集，返回的集合是一个不可修改的集合
     * 
     * @param c1
     *            集合一
     * @param c2
     *            集合二
     * @return 返回相同的部分
     */
    public static final <T> Collection<T> intersect(Collection<T> c1, Collection<T> c2) {
        if (isEmptyCollection(c2) || isEmptyCollection(c1)) {
            return Collections.emptyList();
        }
        // Keeps c1's order and duplicates, so c1 [a, a, b] with c2 [a, c] gives [a, a]; the cost
        // of each membership test depends on c2's contains.
        ArrayList<T> c = new ArrayList<T>(Math.min(c1.size(), c2.size()));
        for (T t : c1) {
            if (c2.contains(t)) {
                c.add(t);
            }
        }
        return Collections.unmodifiableList(c);
    }

    /**
     * 集合的并集，返回的集合是一个不可修改的集合
     * 
     * @param c1 集合一
     * @param c2 集合二
     * @return 2个集合合并后的集合（除去重合部分）
     */
    public static final <T> Collection<T> union(Collection<T> c1, Collection<T> c2) {
        Collection<T> c = null;
        // 2个集合都为空
        if (isEmptyCollection(c1) && isEmptyCollection(c2)) {
            c = Collections.emptyList();
            return c;
        }
        // 直接返回集合1
        if (isEmptyCollection(c2)) {
            // When one side is empty, the other is returned as a read-only view rather than a
            // copy, so later changes to it show through.
            c = Collections.unmodifiableCollection(c1);
            return c;
        }
        // 直接返回集合2
        if (isEmptyCollection(c1)) {
            c = Collections.unmodifiableCollection(c2);
            return c;
        }
        // 合并集合1，2(除去重合部分)
        c = new ArrayList<T>(Math.min(c1.size(), c2.size()));
        c.addAll(c1);
        // Only c2's elements are checked against what has already been gathered, so c1 [a, a, b]
        // and c2 [b, c, c] give [a, a, b, c].
        for (T t : c2) {
            if (!c.contains(t)) {
                c.add(t);
            }
        }
        return Collections.unmodifiableCollection(c);
    }

    /**
     * 集合的差集，返回不可修改的集合(c1-c2)
     * 
     * @param c1 集合一
     * @param c2 集合二
     * @return 返回c1-c2的结果
     */
    public static final <T> Collection<T> differ(Collection<T> c1, Collection<T> c2) {
        Collection<T> c = null;
        // 返回空集合
        if (isEmptyCollection(c1)) {
            c = Collections.emptyList();
            return c;
        }
        // 直接返回集合1
        if (isEmptyCollection(c2)) {
            c = Collections.unmodifiableCollection(c1);
            return c;
        }
        // 取得差集
        c = new ArrayList<T>(Math.min(c1.size(), c2.size()));
        c.addAll(c1);
        // Iterates c1 while removing from the copy, so each match removes one occurrence: c1 [a,
        // a, b] minus c2 [a] gives [b].
        for (T t : c1) {
            if (c2.contains(t)) {
                c.remove(t);
            }
        }
        return Collections.unmodifiableCollection(c);
    }

    /**
     * 取得c1在global中的补集
     * 
     * @param c1 集合
     * @param global 全集
     * @return 返回global-c1的结果
     */
    public static final <T> Collection<T> complement(Collection<T> c1, Collection<T> global) {
        // Computes global minus c1; an empty global yields an empty list, and an empty c1 yields
        // global unchanged.
        return differ(global, c1);
    }

}
