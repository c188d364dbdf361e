/*
 * Stand-in for the update server (the app's default OTAUrl, not reachable here).
 * Answers GET /GetAppData.do?path=remindsms/ with the listing that update.GetURL parses,
 * built from the files in its folder (the app wants version.txt and test.db),
 * and serves those files under /files/<name>. Listens on 127.0.0.1 only.
 *
 * Run:  java stubs/UpdateServer.java <port> <folder>
 * Test: UpdateServer s = UpdateServer.start(0, folder); ... s.getPort() ... s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UpdateServer {
	private final HttpServer server;
	private final File folder;

	private UpdateServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/GetAppData.do", this::listing);
		server.createContext("/files/", this::file);
		server.start();
	}

	/** Starts serving folder on 127.0.0.1:port (0 = any free port). */
	public static UpdateServer start(int port, File folder) throws IOException {
		return new UpdateServer(port, folder);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void listing(HttpExchange ex) throws IOException {
		if (!"path=remindsms/".equals(ex.getRequestURI().getQuery())) {
			send(ex, 404, new byte[0]);
			return;
		}
		File[] files = folder.listFiles(File::isFile);
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		StringBuilder content = new StringBuilder();
		for (File f : files) {
			String name = f.getName().replace("\\", "\\\\").replace("\"", "\\\"");
			content.append(content.length() == 0 ? "" : ", ")
					.append("{\"name\": \"/data/remindsms/").append(name)
					.append("\", \"url\": \"http://127.0.0.1:").append(getPort())
					.append("/files/").append(name).append("\"}");
		}
		String json = "{\"object_total\": " + files.length + ", \"content\": [" + content + "]}";
		send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File f = new File(folder, name);
		if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
			send(ex, 404, new byte[0]);
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		UpdateServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update server stand-in at http://127.0.0.1:" + s.getPort()
				+ "/GetAppData.do?path=remindsms/ serving " + args[1]);
	}
}
