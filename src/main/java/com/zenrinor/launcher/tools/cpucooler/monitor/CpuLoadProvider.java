/*
 * Measures CPU load by reading the aggregate "cpu" line of /proc/stat twice, SAMPLE_MILLIS apart,
 * and comparing the counters. getCpuUsage blocks its thread for the sample and calls
 * readTotalAndIdle for each reading.
 */
package com.zenrinor.launcher.tools.cpucooler.monitor;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * the CPU load from the kernel's counters in /proc/stat
 */
public class CpuLoadProvider {

    private static final long SAMPLE_MILLIS = 360;

    /**
     * the share of CPU time not idle over a short sample, 0 to 1; 0 when /proc/stat can't be read
     */
    public static float getCpuUsage() {
        long[] first = readTotalAndIdle();
        try {
            Thread.sleep(SAMPLE_MILLIS);
        } catch (InterruptedException e) {
            return 0f;
        }
        long[] second = readTotalAndIdle();
        // No usable reading, or counters that did not advance, give 0; this also keeps the
        // division below from dividing by zero.
        if (first == null || second == null || second[0] <= first[0]) {
            return 0f;
        }
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        // Busy share of the elapsed ticks: totals 1000 then 1400 and idle 800 then 1100 give (400
        // - 300) / 400 = 0.25.
        return (float) (total - idle) / total;
    }

    /**
     * the jiffies of the "cpu" line: all of them, and idle plus iowait
     */
    private static long[] readTotalAndIdle() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/stat"));
            // The first line is the aggregate one, "cpu" followed by counters for user, nice,
            // system, idle, iowait and more; fields[0] is the label, so summing starts at 1.
            String[] fields = reader.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
            return new long[]{total, idle};
        } catch (IOException | RuntimeException e) {
            Log.d("CpuLoadProvider", "readTotalAndIdle: " + e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
