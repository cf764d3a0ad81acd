package utils.map;

/**
 * Start and end time (epoch seconds) of a located position, with the id of its record.
 */
public class SEtimeBean {
	private long start;// 开始时间
	private long end;// 结束时间
	private String id;

	public SEtimeBean(long start, long end, String id) {
		this.start = start;
		this.end = end;
		this.id = id;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String getId() {
		return id;
	}
}
