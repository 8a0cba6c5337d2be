/*
 * Holds one order string; with no setter, only the constructor or reflection fills it.
 */
package cn.nornevo.duoxin.model;

public class Order {
	private String order;

	public Order() {
	}

	public Order(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
	}
}
