/*
 * Picks random distinct indexes by shuffling the whole index range and taking its front.
 */
package com.zenrinor.launcher.theme.loader;

import java.util.ArrayList;
import java.util.Collections;

public class RandomUtil {

    /**
     * count different indexes out of 0..size-1 in random order (all of them when size <= count)
     */
    public static ArrayList<Integer> randomSubset(int size, int count) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        // Example: size 5 and count 3 shuffle [0..4] into, say, [3,0,4,1,2] and return a copy of
        // [3,0,4]; a negative count makes subList throw.
        return new ArrayList<Integer>(indexes.subList(0, Math.min(size, count)));
    }
}
