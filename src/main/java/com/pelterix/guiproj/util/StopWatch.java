package com.pelterix.guiproj.util;

public class StopWatch {
    private long startTime = 0;

    public StopWatch() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Elapsed seconds since construction; for example, 1500 ms gives 1.5.
     */
    public double getElapsedTime() {
        long endTime = System.currentTimeMillis();
        // return the diff in ms as seconds:
        return (endTime - startTime) / 1000.0;
    }
}
