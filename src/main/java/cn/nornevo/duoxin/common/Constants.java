/*
 * Holds the server addresses; every page and upload address is base plus a path, so changing base
 * moves them all.
 */
package cn.nornevo.duoxin.common;

public class Constants {
	/** The site's server; here the stand-in upload server of stubs/server on this machine. */
	public static final String base = "http://127.0.0.1:8077/";
	public static final String url_customer = base + "customer/index.jsp";
	public static final String url_self = base + "self/index.jsp";
	public static final String upload = base + "upload";
}
