/*
 * Byte ring buffer: write stores at rear and read takes from front, both wrapping modulo the array
 * length. One slot always stays unused, so rear == front means empty and a capacity of 8 holds at
 * most 7 bytes.
 */
package com.renledex.xiangshui.devicemanager.ble;

/**
 * 无锁的单读、单写环形队列
 */
public class Queue {
    public byte[] data;
    public int rear;
    public int front;

    public Queue(int capability) {
        data = new byte[capability];
        rear = 0;
        front = 0;
    }

    public int size() {
        return data ==null?0:data.length;
    }

    public void clear() {
        rear = 0;
        front = 0;
        int size = size();
        for(int i = 0; i < size; i++) {
            data[i] = 0;
        }
    }

    public boolean full() {
        return (rear + 1) % size() == front;
    }

    public boolean empty() {
        return rear == front;
    }

    public byte get(int n) {
        return data[(front + n) % size()];
    }

    public int read() {
        if (!empty()) {
            int val = data[front];
            front = (front + 1) % size();
            return val&0xff;
        }
        // 0xffff lies outside the 0..255 range of a masked byte, so callers can tell an empty
        // queue from data.
        return 0xffff;
    }

    public void write(byte val) {
        if (!full()) {
            data[rear] = val;
            rear = (rear + 1) % size();
        }
    }
}
