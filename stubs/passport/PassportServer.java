package passport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 替身：登录服务器 passport.example 不在此重建。本机 127.0.0.1 上的小服务器，
 * 回答 POST /api/oauth2/me.php：给提交的 access_token 返回一条用户信息，空令牌返回 401。
 * 启动后把本 JVM 的 http.proxyHost/http.proxyPort 指向自己，代码里的地址不变。
 */
public class PassportServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/oauth2/me.php", PassportServer::me);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void me(HttpExchange exchange) throws IOException {
		String token = tokenOf(exchange.getRequestBody());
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
