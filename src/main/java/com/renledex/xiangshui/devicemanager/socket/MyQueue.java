package com.renledex.xiangshui.devicemanager.socket;

/**
 * Fixed-capacity byte ring used to spot the frame terminator; one slot always stays unused, so a
 * queue of size 4 holds only 3 bytes when full.
 */
public class MyQueue {
	private int size;
	private byte[] data;
	private int begin;
	private int end;
	private byte[] endValues;

	public MyQueue(int size) {
		this.size = size;
		this.data = new byte[size];
		this.endValues = SocketFrame.FRAME_END.getBytes();
	}

	private int getSize() {
		return this.data == null ? 0 : this.data.length;
	}

	private boolean isEmpty() {
		return begin == end;
	}

	public boolean isFull() {
		return (end + 1) % getSize() == begin;
	}

	public void clear() {
		this.end = 0;
		this.begin = 0;
	}

	/**
	 * 读出一个数
	 * 
	 * @return 0~255读出的数据，65535数据为空
	 */
	public int read() {
		if (!isEmpty()) {
			byte packValue = data[begin];
			begin = (begin + 1) % getSize();
			return (packValue & 0xff);
		} else {
			// 0xffff lies outside 0..255, so callers can tell an empty read from real data.
			return 0xffff;
		}
	}

	private byte get(int indx) {
		return data[(begin + indx) % getSize()];
	}

	/**
	 * Stores at end, where read and get look for the newest byte, then advances end, wrapping as
	 * begin does.
	 */
	public boolean write(byte data) {
		if (!isFull()) {
			this.data[end] = data;
			end = (end + 1) % getSize();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only compares once full; on mismatch it drops the oldest byte so the window slides forward
	 * by one.
	 */
	public boolean TryToMatchEnd() {
		if (isFull()) {
			for (int i = 0; i < this.size - 1; i++) {
				// Compares the size - 1 bytes held against endValues, so endValues must be at least
				// that long.
				if (get(i) != endValues[i]) {
					this.read();
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}
}
