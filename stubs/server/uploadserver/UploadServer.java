/*
 * Stand-in for the site's upload server, which can't be had here; not part of the app. It listens
 * where Constants.upload points (127.0.0.1:8077), takes the multipart POST of
 * NetWorkClient.uploadFile on /upload, checks memberId, borrowNo, productType, fileType, the file
 * and SignMD5 (the MD5 of memberId|borrowNo|productType|fileType|<name of the file field>, as
 * MainActivity.sentPicToNext computes it), stores the file and answers
 * {"result":"1","imageUrl":...}, else {"result":"0","errorMsg":...}. GET /files/<name> serves a
 * stored file back with its image content type.
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class UploadServer {
	public static final int PORT = 8077;
	private static final String[] FIELDS = { "memberId", "borrowNo", "productType", "fileType" };

	public static HttpServer start(final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					answer = upload(exchange, dir);
				} catch (Exception e) {
					answer = "{\"result\":\"0\",\"errorMsg\":\"请求无法解析\"}";
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
				if (!file.isFile()) {
					send(exchange, 404, new byte[0]);
					return;
				}
				String type = URLConnection.guessContentTypeFromName(file.getName());
				exchange.getResponseHeaders().set("Content-Type",
						type == null ? "application/octet-stream" : type);
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			}
		});
		server.start();
		return server;
	}

	private static String upload(final HttpExchange exchange, File dir) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		FileItem file = null;
		for (FileItem item : new FileUpload(new DiskFileItemFactory()).parseRequest(new UploadContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return exchange.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return (int) contentLength();
			}

			public long contentLength() {
				String length = exchange.getRequestHeaders().getFirst("Content-Length");
				return length == null ? -1 : Long.parseLong(length);
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		})) {
			if (item.isFormField()) {
				fields.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				file = item;
			}
		}
		StringBuilder signed = new StringBuilder();
		for (String name : FIELDS) {
			if (fields.get(name) == null || fields.get(name).isEmpty()) {
				return "{\"result\":\"0\",\"errorMsg\":\"缺少参数" + name + "\"}";
			}
			signed.append(fields.get(name)).append('|');
		}
		if (file == null || file.getSize() == 0) {
			return "{\"result\":\"0\",\"errorMsg\":\"缺少文件\"}";
		}
		signed.append(file.getFieldName());
		byte[] digest = MessageDigest.getInstance("MD5").digest(
				signed.toString().getBytes(StandardCharsets.UTF_8));
		if (!String.format("%032x", new BigInteger(1, digest)).equals(fields.get("SignMD5"))) {
			return "{\"result\":\"0\",\"errorMsg\":\"签名错误\"}";
		}
		String name = file.getName();
		String stored = UUID.randomUUID() + (name != null && name.contains(".")
				? name.substring(name.lastIndexOf('.')) : "");
		file.write(new File(dir, stored));
		return "{\"result\":\"1\",\"imageUrl\":\"http://"
				+ exchange.getRequestHeaders().getFirst("Host") + "/files/" + stored + "\"}";
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		File dir = Files.createTempDirectory("uploads").toFile();
		start(dir);
		System.out.println("Upload server on http://127.0.0.1:" + PORT + "/upload, files in " + dir);
	}
}
