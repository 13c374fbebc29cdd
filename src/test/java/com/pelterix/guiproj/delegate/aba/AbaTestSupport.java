/*
 * Shared set-up for the ABA tests. createDatabase rebuilds the H2 database folder from a schema
 * script in the test resources. startDirectoryStandIn launches a directory server as a child JVM
 * on a free port and returns its URL. submitAbaDialog drives the Update ABA Data dialog and
 * returns the message it answers with. The two public constants are passed to the server at launch
 * and are typed into the dialog by callers, so the server accepts those exact values.
 */
package com.pelterix.guiproj.delegate.aba;

import static com.pelterix.guiproj.ui.GuiTestSupport.*;

import com.pelterix.guiproj.ui.MyTree;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.h2.tools.RunScript;

/**
 * The ABA database in the test's working folder, created from the schema as README's command
 * does, and the FedACH directory stand-in of stubs/, started as README says.
 */
public final class AbaTestSupport {

	/**
	 * Passed to the directory process on its command line; a dialog submission with any other pair
	 * is refused.
	 */
	public static final String BANK_ID = "TESTBANK";
	public static final String DOWNLOAD_CODE = "TESTCODE";

	private AbaTestSupport() {
	}

	public static void createDatabase() throws Exception {
		// Removes the old folder first so the schema script always runs against an empty database.
		deleteDatabase();
		File schema = new File(AbaTestSupport.class.getResource("/database/aba-schema.sql").toURI());
		// The H2 URL is relative to the working directory, which is the same "database" folder
		// that deleteDatabase removes. The final false argument stops the script at its first
		// failing statement instead of carrying on.
		RunScript.execute("jdbc:h2:./database/achgenie-db_2_1_210", "DB_USERNAME_PLACEHOLDER", "DB_PASSWORD_PLACEHOLDER",
				schema.getPath(), StandardCharsets.UTF_8, false);
	}

	public static void deleteDatabase() throws Exception {
		File folder = new File("database");
		if (folder.exists()) {
			// Sorting the walk in reverse order puts files before the folders that hold them, so
			// each folder is already empty when File.delete reaches it.
			Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}

	/** Fills in and submits the ABA dialog opened from its icon; returns the message that answers. */
	public static String submitAbaDialog(MyTree window, String url, String bankId, String downloadCode) {
		// The icon click is queued with later, because the dialog it opens must not hold up this
		// thread.
		later(() -> click(toolbarIcon(window, ABA), 1));
		JDialog dialog = waitForWindow(JDialog.class, d -> "Update ABA Data".equals(d.getTitle()));
		onEdt(() -> {
			fieldAfterLabel(dialog, "URL", JTextField.class).setText(url);
			fieldAfterLabel(dialog, "Bank ID", JTextField.class).setText(bankId);
			fieldAfterLabel(dialog, "Download Code", JTextField.class).setText(downloadCode);
			// OK is queued from inside the EDT block, so the block returns before the answering
			// message box appears.
			later(() -> button(dialog, "OK").doClick());
			return null;
		});
		// Presses the first button of the message box and keeps its text as the result.
		String message = answerOptionPane(0);
		// After a refused update the dialog stays open; disposing it lets the next call open a
		// fresh one, as AbaTest does three times in one test.
		if (dialog.isShowing()) {
			onEdt(() -> {
				dialog.dispose();
				return null;
			});
		}
		return message;
	}

	/** Starts the stand-in and returns its directory URL; the process ends with the test JVM. */
	public static String startDirectoryStandIn() throws Exception {
		int port;
		// Port 0 makes the OS pick a free port; the socket is closed again so the child process
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The stubs folder is resolved from the basedir system property, and from ".." when that
		// property is not set.
		String stubs = Paths.get(System.getProperty("basedir", ".."), "stubs").toString();
		// Runs the stub's .java source file directly with the launcher of the running JVM. Its
		// arguments are the port, the two credentials and the routing-number list.
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				Paths.get(stubs, "FedAchDirectoryStub.java").toString(), String.valueOf(port), BANK_ID, DOWNLOAD_CODE,
				Paths.get(stubs, "routing-numbers.txt").toString()).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Blocks until the process prints a line; readLine returns null if the process exits
		// without printing anything.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.contains("listening")) {
			throw new IllegalStateException("The directory stand-in did not start: " + line);
		}
		// The server's address is built from the chosen port; callers change "fedach" in this path
		// to produce an invalid URL.
		return "http://localhost:" + port + "/EPaymentsDirectory/directories/fedach?format=json";
	}
}
