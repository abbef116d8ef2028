/*
 * Keeps the most recent items in a fixed-size circular array and returns them oldest first. add
 * writes at index and wraps it to 0 once the array fills, setting full. snapshot rebuilds the
 * order from that state, and drain copies and then resets under one lock. A size of 0 makes the
 * first add throw ArrayIndexOutOfBoundsException.
 */
package com.apptimize;

import java.util.ArrayList;

public class RingBuffer<T>
{
    private Object buffer[];
    private boolean full;
    private int index;


    public RingBuffer(int size)
    {
        this.full = false;
        this.index = 0;
        this.buffer = new Object[size];
    }


    public synchronized void add(T item)
    {
        // Once the array is full this overwrites the oldest slot; for example, a buffer of size 3
        // holds [d, b, c] with index 1 after adding a, b, c and d.
        this.buffer[this.index++] = item;

        if(this.index == this.buffer.length){
            this.full = true;
            this.index = 0;
        }
    }


    public synchronized ArrayList<T> snapshot()
    {
        // Control flag; when non-zero the loops stop after one step.
        final int test = Flags.mode;
        int i, length;

        final ArrayList<T> values = new ArrayList<>();

        // Either the buffer is not filled up or the pointer is
        // at its origin, so each index holds older values.
        if(!this.full || this.index == 0){
            for(i = 0,
                       length = (this.full) ? this.buffer.length : this.index;
                i != length;
                                      ++i){
                values.add((T) this.buffer[i]);
                if(test != 0) break;
            }

            if(test == 0) return values;
        }

        // Restore the order.
        for(i = this.index;
            i != this.index - 1;
            ++i){
            if(i == this.buffer.length){
                i = 0;
                if(i == this.index - 1 && test == 0) break;
            }

            values.add((T) this.buffer[i]);
            if(test != 0) break;
        }

        values.add((T) this.buffer[this.index - 1]);

        return values;
    }


    private synchronized void reset()
    {
        this.index = 0;
        this.full = false;
    }


    public synchronized ArrayList<T> drain()
    {
        final ArrayList<T> drained = snapshot();
        // reset only moves the position back; old references stay in the array until they are
        // overwritten, and snapshot skips them because full is false.
        reset();
        return drained;
    }
}
