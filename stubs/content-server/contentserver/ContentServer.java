/*
 * Stand-in for the lecture content server behind the app's download_url, which can't be had here.
 * It zips the sample content in sample/ beside it into a lecture package (lecture_info.xml and
 * class_N/ folders, as LectureManager and LectureInfo read them) and serves it at one path on
 * this machine; every other path answers 404.
 *
 * Run from the project folder: java stubs/content-server/contentserver/ContentServer.java [port] [path]
 * (defaults: the port and path of download_url).
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
	public static final int DEFAULT_PORT = 18343;
	public static final String DEFAULT_PATH = "/lecture_2343.dat";
	public static final String SAMPLE_FOLDER = "stubs/content-server/sample";

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String path = (args.length > 1) ? args[1] : DEFAULT_PATH;
		start(new File(SAMPLE_FOLDER), port, path);
		System.out.println("Serving " + SAMPLE_FOLDER + " at http://localhost:" + port + path);
	}

	public static HttpServer start(File sampleFolder, int port, final String path) throws IOException {
		final byte[] lecturePackage = zip(sampleFolder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals(path);
			byte[] body = found ? lecturePackage : "Not Found".getBytes("UTF-8");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		return server;
	}

	/**
	 * Zips every file under the folder with its path relative to the folder, '/' separated.
	 */
	public static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			addFiles(zos, folder, "");
		}
		return bytes.toByteArray();
	}

	protected static void addFiles(ZipOutputStream zos, File folder, String prefix) throws IOException {
		File[] files = folder.listFiles();
		java.util.Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				addFiles(zos, file, prefix + file.getName() + "/");
			} else {
				zos.putNextEntry(new ZipEntry(prefix + file.getName()));
				zos.write(Files.readAllBytes(file.toPath()));
				zos.closeEntry();
			}
		}
	}
}
