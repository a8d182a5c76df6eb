/*
 * Fixed ring buffer of three-float samples: setData writes at end and, once full, moves start
 * forward to drop the oldest, while getData(i) returns the i-th oldest sample or null when i is
 * out of range.
 */
package com.norveno.fit.blebracelet;

public class ThreeDataBuf {
    private float[][] data;
    private int n;
    private int start = 0;
    private int end = 0;
 
    public ThreeDataBuf(int n) {
        this.n = n;
        data = new float[n][3];
        start = 0;
        end = 0;
    }

    public float[] getData(int index) {
        if (index >= (end + n - start) % n) {
            return null;
        }

        return data[(start + index) % n];
    }

    public int getLength() {
        return (end + n - start) % n;
    }

    public void setData(float[] datai) {
        data[end][0] = datai[0];
        data[end][1] = datai[1];
        data[end][2] = datai[2];
        end++;
        end %= n; 
        // One slot always stays empty, so end==start means empty; a buffer built with n=4
        // therefore holds at most 3 samples.
        if (end == start) {
            start++;
            start %= n;
        }
    }
}
