package passport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * 替身：登录服务器 passport.example 不在此重建。本机 127.0.0.1 上的小 HTTPS 服务器，
 * 回答 POST /api/oauth2/me.php：给提交的 access_token 返回一条用户信息，空令牌返回 401。
 * 证书由 JDK 的 keytool 在启动时生成，只有本 JVM 信任它；https.proxyHost/https.proxyPort
 * 指向本机的 CONNECT 隧道，代码里的地址不变。
 */
public class PassportServer {
	private static final char[] PASSWORD = "passport".toCharArray();
	private static SSLContext tls;
	private static volatile int target;

	public static HttpServer start(int port) throws Exception {
		if (tls == null) {
			tls = tls();
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
			daemon(() -> tunnel(proxy));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/oauth2/me.php", PassportServer::me);
		server.start();
		target = server.getAddress().getPort();
		return server;
	}

	private static SSLContext tls() throws Exception {
		Path store = Files.createTempDirectory("passport").resolve("passport.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "passport", "-keyalg", "RSA", "-dname", "CN=passport.example",
				"-ext", "SAN=dns:passport.example", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", store.toString(), "-storepass", new String(PASSWORD)).inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, PASSWORD);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		return context;
	}

	/** 读完 CONNECT 请求头，回 200，再把两端的字节接到当前的 HTTPS 服务器。 */
	private static void tunnel(ServerSocket proxy) {
		while (true) {
			try {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0;) {
					last = (last << 8) | b;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
				daemon(() -> pipe(client, server));
				daemon(() -> pipe(server, client));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// 一端关闭即结束
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private static void me(HttpExchange exchange) throws IOException {
		String token = tokenOf(exchange.getRequestBody());
		// Unlike a real sign-in service, any token that is not empty is accepted, and its uid
		// comes from the token's hash instead of any account lookup.
		byte[] body = ("{\"uid\":" + (token.hashCode() & 0x7fffffff) + ",\"access_token\":\"" + token + "\"}")
				.getBytes(StandardCharsets.UTF_8);
		if (token.isEmpty()) {
			exchange.sendResponseHeaders(401, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static String tokenOf(InputStream in) throws IOException {
		String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("access_token=")) {
				return URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
