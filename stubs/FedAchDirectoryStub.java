/*
 * STAND-IN for the FedACH directory download service of the Federal Reserve's E-Payments Routing
 * Directory, which cannot be reached here. It is not part of the program: the program's ABA
 * dialog (ABAUpdate) is pointed at it through its URL field.
 *
 * It listens on localhost and answers GET /EPaymentsDirectory/directories/fedach with the JSON
 * that ABAUpdate reads, {"fedACHParticipants":{"fedACHParticipants":[{"routingNumber":"..."},...]}},
 * built from a data file with one routing number per line ('#' starts a comment line). A request whose
 * X_FRB_EPAYMENTS_DIRECTORY_ORG_ID and X_FRB_EPAYMENTS_DIRECTORY_DOWNLOAD_CD headers differ from
 * the values it was started with gets 401; any other path gets 404.
 *
 * Run: java stubs/FedAchDirectoryStub.java PORT BANK_ID DOWNLOAD_CODE ROUTING_NUMBERS_FILE
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

public class FedAchDirectoryStub {

	static final String PATH = "/EPaymentsDirectory/directories/fedach";

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String bankId = args[1];
		String downloadCode = args[2];
		Path routingNumbers = Path.of(args[3]);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			if (!PATH.equals(exchange.getRequestURI().getPath())) {
				send(exchange, 404, "{\"error\":\"not found\"}");
			} else if (!bankId.equals(exchange.getRequestHeaders().getFirst("X_FRB_EPAYMENTS_DIRECTORY_ORG_ID"))
					|| !downloadCode.equals(exchange.getRequestHeaders().getFirst("X_FRB_EPAYMENTS_DIRECTORY_DOWNLOAD_CD"))) {
				send(exchange, 401, "{\"error\":\"unauthorized\"}");
			} else {
				String participants = Files.readAllLines(routingNumbers).stream().map(String::trim)
						.filter(line -> !line.isEmpty() && !line.startsWith("#"))
						.map(number -> "{\"routingNumber\":\"" + number + "\"}")
						.collect(Collectors.joining(","));
				send(exchange, 200, "{\"fedACHParticipants\":{\"fedACHParticipants\":[" + participants + "]}}");
			}
		});
		server.start();
		System.out.println("FedACH directory stand-in listening on http://localhost:" + port + PATH);
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
