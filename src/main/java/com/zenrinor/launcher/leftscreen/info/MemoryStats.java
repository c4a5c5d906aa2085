/*
 * Measures the data partition through StatFs as block count times block size, and turns byte
 * counts into short strings with a B, K, M or G suffix. Total and available sizes each use a fresh
 * StatFs, so the used size is the difference of two separate readings.
 */
package com.zenrinor.launcher.leftscreen.info;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MemoryStats {
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    public static long getTotalSize(){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getAvailableSize(){
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getUsedSize(){
        return getTotalSize() - getAvailableSize();
    }

    public static String formatDecimal(double input){
        NumberFormat formater = NumberFormat.getNumberInstance();
        formater.setMaximumFractionDigits(2); // 最大两位小数
        formater.setRoundingMode(RoundingMode.HALF_UP);
        formater.setGroupingUsed(false);
        return formater.format(input);
    }

    /**
     * Picks the unit by powers of 1024: 1 to 1023 bytes give B, anything below 1 MiB gives K,
     * below 1 GiB gives M, else G. Zero skips the byte branch and prints 0K, and 1536 gives 1.5K.
     * M and G go through formatDecimal unless isInteger keeps M whole.
     */
    public static String formatSize(long size,boolean isInteger){
        DecimalFormat format = isInteger ? integerFormat : decimalFormat ;
        return size < 1024 && size > 0 ? format.format(size) + "B" ://转换成KB
                size < 1024 * 1024 ? format.format(size / 1024.0) + "K" ://转换成MB
                        size < 1024 * 1024 * 1024 ? isInteger ? format.format(size * 1.0 / (1024 * 1024)) + "M" :
                                formatDecimal(size * 1.0 / (1024 * 1024)) + "M" ://转换成GB
                                formatDecimal(size * 1.0 / (1024 * 1024 *1024)) + "G" ;
    }
}
