/*
 * Parses one byte-range spec into first and last values. It turns the spec into inclusive start
 * and end offsets for a given entity length, clamping the offsets to that entity.
 */
package com.zendeto.web.mime;

/** Range 请求中的一个分段：first-last、first- 或 -N（最后N个字节）
 * 
 */
public class EntityRange {
	private String spec;
	// -1 表示 -N 形式
	private long first = -1;
	// -1 表示到结尾；-N 形式时为 N
	private long last = -1;

	public EntityRange(String range) throws RangeException {
		spec = range.trim();
		// The pattern allows only digits around a single dash, so parseLong below only sees
		// digits. A lone "-" matches the pattern but names no bytes.
		if (!spec.matches("[0-9]*-[0-9]*") || spec.equals("-"))
			throw new RangeException("Range Description Error : " + spec);
		int index = spec.indexOf('-');
		if (index > 0)
			first = Long.parseLong(spec.substring(0, index));
		if (index < spec.length() - 1)
			last = Long.parseLong(spec.substring(index + 1));
		// Only the first-last form is checked for order: "5-3" is rejected, but "3-5" is accepted.
		if (first >= 0 && last >= 0 && last < first)
			throw new RangeException("Range Description Error : " + spec);
	}

	/** 长度为 len 的实体中分段的第一个字节
	 */
	public long getStartPoint(long len) {
		if (first >= 0)
			return first;
		// For -500 with len 10000 this gives 9500. For len 300 it gives 0 rather than -200.
		return Math.max(0, len - last);
	}

	/** 长度为 len 的实体中分段的最后一个字节
	 */
	public long getEndPoint(long len) {
		if (first >= 0 && last >= 0)
			return Math.min(last, len - 1);
		// The first- and -N forms both run to the last byte. A last value beyond the entity is cut
		// down: 500-20000 with len 10000 ends at 9999.
		return len - 1;
	}

	public String toString() {
		return spec;
	}
}
