/*
 * A stand-in for the game's transfer server, which can't be had. It is no part of the engine
 * stand-in: it receives what Debugger posts (form field "file", URL-encoded Base64 from
 * ContentManager.encode), keeps each received file numbered in a folder and answers "ok".
 */
package transferserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class TransferServer {

	private HttpServer server;

	private File dir;

	private int count;

	/**
	 * Listens on 127.0.0.1 at the given port (0 for any free one) and keeps the files in dir as 1, 2, 3...
	 */
	public TransferServer(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		count = dir.list().length;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			String reply = "no file";
			for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
				if (field.startsWith("file=")) {
					byte[] data = Base64.getMimeDecoder().decode(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
					synchronized (this) {
						Files.write(new File(dir, String.valueOf(++count)).toPath(), data);
					}
					reply = "ok";
				}
			}
			byte[] out = reply.getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
	}

	/**
	 * The address to give the game, e.g. as -Dtransfer.url=...
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/debug/transfer.php";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Arguments: port (0 for any) and folder (default "transfers").
	 */
	public static void main(String[] args) throws IOException {
		TransferServer ts = new TransferServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "transfers"));
		System.out.println("Transfer server: " + ts.getUrl() + " keeps files in " + ts.dir.getAbsolutePath());
	}
}
