/*
 * Holds the first-launch flag; the Boolean wrapper lets null mean nothing is stored.
 */
package cn.nornevo.duoxin.model;

public class FirstUse {
	/** null until stored */
	private Boolean first;

	public Boolean isFirst() {
		return first;
	}

	public void setFirst(Boolean first) {
		this.first = first;
	}
}
