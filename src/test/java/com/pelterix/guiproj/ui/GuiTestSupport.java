package com.pelterix.guiproj.ui;

import static org.junit.Assert.fail;

import com.pelterix.guiproj.AchGui;
import com.pelterix.guiproj.FeatureFlags;
import com.pelterix.guiproj.util.license.LicenseService;
import com.pelterix.guiproj.util.license.LicenseType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows as a user does: licence state set by test code, clicks on the
 * toolbar, answers to the modal dialogs that the clicks open.
 */
public final class GuiTestSupport {

	/** Toolbar icons in their order on the toolbar. */
	public static final int LOGO = 0, FILE = 1, SAVE = 2, IMPORT = 3, CSV = 4, REBALANCE = 5, RENUMBER = 6,
			REVERSAL = 7, RETURN = 8, NOC = 9, REINITIATE = 10, RECLAIM = 11, ABA = 12, SETTINGS = 13;

	/** The thread running AchGui.main, started by startProgram. */
	private static Thread program;

	private GuiTestSupport() {
	}

	/** Sets the licence state (test code only: no key can verify) and the flags it gives. */
	public static void licence(LicenseType type) {
		LicenseService.getInstance().setType(type);
		LicenseService.getInstance().setExpired(type == LicenseType.INVALID);
		FeatureFlags.setFeatureFlags();
	}

	/** Builds the main window as AchGui does. */
	public static MyTree openMainWindow() {
		AchGui.achTreeFrame = onEdt(MyTree::new);
		return AchGui.achTreeFrame;
	}

	/** Waits until a started program has finished starting, then disposes every window. */
	public static void closeAll() {
		long end = System.currentTimeMillis() + 60000;
		while (program != null && program.isAlive() && System.currentTimeMillis() < end) {
			// A modal dialog that the start shows (About) holds main until the dialog goes.
			onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof java.awt.Dialog && ((java.awt.Dialog) window).isModal() && window.isShowing()) {
						window.dispose();
					}
				}
				return null;
			});
			try {
				program.join(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		program = null;
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
		AchGui.achTreeFrame = null;
	}

	public static <T> T onEdt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	/** Lets the tasks that the program queued on the event thread run. */
	public static void settle() {
		for (int i = 0; i < 3; i++) {
			onEdt(() -> null);
		}
	}

	/** Runs a user action later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	public static JLabel toolbarIcon(MyTree window, int position) {
		Container toolbar = ((JPanel) find(window, JLabel.class, label -> label.getIcon() != null).get(0).getParent());
		List<JLabel> icons = new ArrayList<JLabel>();
		for (Component component : toolbar.getComponents()) {
			if (component instanceof JLabel && ((JLabel) component).getMouseListeners().length > 0) {
				icons.add((JLabel) component);
			}
		}
		return icons.get(position);
	}

	/** A mouse click with the given count, as the component's mouse listeners receive it. */
	public static void click(Component component, int clickCount) {
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1,
				clickCount, false, MouseEvent.BUTTON1));
	}

	public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<T> condition) {
		List<T> found = new ArrayList<T>();
		for (Component component : root.getComponents()) {
			if (type.isInstance(component) && condition.test(type.cast(component))) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type, condition));
			}
		}
		return found;
	}

	/** The field that a form row holds after the label with this text. */
	public static <T extends Component> T fieldAfterLabel(Container root, String labelText, Class<T> type) {
		JLabel label = find(root, JLabel.class, l -> labelText.equals(l.getText())).get(0);
		Container row = label.getParent();
		for (int i = 0; i < row.getComponentCount(); i++) {
			if (row.getComponent(i) == label) {
				return type.cast(row.getComponent(i + 1));
			}
		}
		throw new IllegalArgumentException(labelText);
	}

	/** The button with this text; where a dialog rebuilt its buttons, the latest, which is the one shown. */
	public static AbstractButton button(Container root, String text) {
		List<AbstractButton> buttons = find(root, AbstractButton.class, button -> text.equals(button.getText()));
		return buttons.get(buttons.size() - 1);
	}

	/** Waits up to 15 s for a showing window that the condition accepts. */
	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<T> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Window match = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && type.isInstance(window) && condition.test(type.cast(window))) {
						return window;
					}
				}
				return null;
			});
			if (match != null) {
				return type.cast(match);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("No " + type.getSimpleName() + " window appeared");
		return null;
	}

	/** Starts AchGui.main as a user starts the program, on a thread of its own. */
	public static void startProgram(String... args) {
		program = new Thread(() -> {
			try {
				AchGui.main(args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		program.setDaemon(true);
		program.start();
	}

	/** The showing menu item with this text, in any window (pop-up menus may have their own). */
	public static javax.swing.JMenuItem menuItem(String text) {
		Window window = waitForWindow(Window.class,
				w -> !find(w, javax.swing.JMenuItem.class, item -> item.isShowing() && text.equals(item.getText())).isEmpty());
		return onEdt(() -> find(window, javax.swing.JMenuItem.class, item -> item.isShowing() && text.equals(item.getText())).get(0));
	}

	/** Answers the file chooser that the program opened with the given file. */
	public static void chooseFile(java.io.File file) {
		Window dialog = waitForWindow(Window.class, window -> !find(window, javax.swing.JFileChooser.class, c -> true).isEmpty());
		javax.swing.JFileChooser chooser = find(dialog, javax.swing.JFileChooser.class, c -> true).get(0);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		settle();
	}

	/** A copy of the test file sample.ach, with its lines changed by the given edits, in the folder. */
	public static java.io.File sampleCopy(java.io.File folder, String name, java.util.function.Consumer<List<String>> edits) throws Exception {
		List<String> lines = new ArrayList<String>(java.nio.file.Files.readAllLines(
				java.nio.file.Paths.get(GuiTestSupport.class.getResource("/sample.ach").toURI())));
		edits.accept(lines);
		java.io.File file = new java.io.File(folder, name);
		java.nio.file.Files.write(file.toPath(), lines);
		return file;
	}

	/** Waits for a message or question box, answers it with the given value and returns its message. */
	public static String answerOptionPane(Object answer) {
		Window dialog = waitForWindow(Window.class, window -> !find(window, JOptionPane.class, pane -> true).isEmpty());
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true).get(0);
		Object content = pane.getMessage();
		String message = (content instanceof JLabel ? ((JLabel) content).getText() : String.valueOf(content)).replaceAll("<[^>]+>", "");
		onEdt(() -> {
			pane.setValue(answer);
			return null;
		});
		return message;
	}
}
