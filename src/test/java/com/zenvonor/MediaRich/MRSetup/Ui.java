package com.zenvonor.MediaRich.MRSetup;

import com.zenvonor.util.api.sysmon.Credentials;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import standin.StandInServer;

/**
 * Drives the program's windows from the display's timers, as a user would. Every wait gives up
 * after kPatience milliseconds, so a test never hangs on a window that nothing closes.
 */
class Ui
{
	static final int kStep = 50;
	static final int kPatience = 30000;

	// The wait that answerBox set up last.
	private static AtomicBoolean sLastWait;

	/**
	 * Runs action on the UI thread as soon as ready holds; gives up after kPatience ms, or once
	 * the returned flag is set.
	 */
	static AtomicBoolean when(final Display display, final BooleanSupplier ready, final Runnable action)
	{
		final AtomicBoolean stop = new AtomicBoolean();
		final long deadline = System.currentTimeMillis() + kPatience;
		display.timerExec(kStep, new Runnable()
		{
			public void run()
			{
				if (stop.get())
				{
					return;
				}
				if (ready.getAsBoolean())
				{
					action.run();
				}
				else if (System.currentTimeMillis() < deadline)
				{
					display.timerExec(kStep, this);
				}
			}
		});
		return stop;
	}

	/**
	 * Runs action once a shell with this title is open.
	 */
	static void whenShell(final Display display, final String title, final Runnable action)
	{
		when(display, () -> shell(display, title) != null, action);
	}

	static Shell shell(Display display, String title)
	{
		for (Shell s : display.getShells())
		{
			if (!s.isDisposed() && s.isVisible() && title.equals(s.getText()))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Answers the next message box with response; the list gets its title and message.
	 */
	static List<String> answerBox(final Display display, final int response)
	{
		final List<String> seen = new ArrayList<String>();
		sLastWait = when(display, () -> modalBox(display) != null, () -> {
			MessageBox box = modalBox(display);
			seen.add(box.getText());
			seen.add(box.getMessage());
			respond(box, response);
		});
		return seen;
	}

	/**
	 * Presses the button, answering with OK the message box it opens; gives the box's title, or
	 * null when none opened.
	 */
	static String pressExpectingBox(Button button)
	{
		List<String> seen = pressAnswering(button);
		return seen.isEmpty() ? null : seen.get(0);
	}

	/**
	 * As pressExpectingBox, but gives the box's message.
	 */
	static String pressExpectingMessage(Button button)
	{
		List<String> seen = pressAnswering(button);
		return seen.isEmpty() ? null : seen.get(1);
	}

	private static List<String> pressAnswering(Button button)
	{
		List<String> seen = answerBox(button.getDisplay(), SWT.OK);
		press(button);
		sLastWait.set(true);
		return seen;
	}

	/**
	 * A stand-in server on a free port with the account admin/secret, answering until closed.
	 */
	static StandInServer standIn(File folder) throws IOException
	{
		StandInServer server = new StandInServer(folder, 0, "admin", "secret");
		new Thread(server::serve).start();
		return server;
	}

	/**
	 * A setup logged on to the stand-in as admin.
	 */
	static MediaRichSetup loggedOn(StandInServer server) throws IOException
	{
		MediaRichSetup setup = new MediaRichSetup("localhost:" + server.getPort(), null);
		setup.getSysMon().validateCredentials(new Credentials("admin", "secret"));
		return setup;
	}

	/**
	 * The main window, with "Test" for host as its one saved server.
	 */
	static Assistant assistant(Display display, String host) throws BackingStoreException
	{
		Preferences prefs = Preferences.userNodeForPackage(Assistant.class);
		prefs.node("servers").removeNode();
		prefs.node("servers").put("Test", host);
		prefs.flush();
		return new Assistant(display);
	}

	/**
	 * Presses Logon and tries each password in turn as admin, after an empty username; gives the
	 * title of the box that each try opened.
	 */
	static List<String> logon(final Assistant assistant, final String... passwords)
	{
		final Display display = assistant.getTabFolder().getDisplay();
		final List<String> boxes = new ArrayList<String>();
		whenShell(display, "Login to Test", () -> {
			Shell dialog = shell(display, "Login to Test");
			List<Text> fields = all(dialog, Text.class);
			Button ok = button(dialog, "OK");
			boxes.add(pressExpectingBox(ok));
			fields.get(0).setText("admin");
			for (String password : passwords)
			{
				fields.get(1).setText(password);
				boxes.add(pressExpectingBox(ok));
			}
		});
		press(button(assistant.getTabFolder(), "Logon to \"Test\""));
		return boxes;
	}

	/**
	 * The setup that the tab works through.
	 */
	static MediaRichSetup setup(AssistantTab tab) throws ReflectiveOperationException
	{
		Field field = AssistantTab.class.getDeclaredField("mMediaRichSetup");
		field.setAccessible(true);
		return (MediaRichSetup) field.get(tab);
	}

	/**
	 * A row's details line.
	 */
	static String details(Group row)
	{
		List<Label> labels = all(row, Label.class);
		return labels.get(labels.size() - 1).getText();
	}

	static void press(Widget widget)
	{
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The first button under the composite with this text.
	 */
	static Button button(Composite parent, String text)
	{
		for (Button b : all(parent, Button.class))
		{
			if (text.equals(b.getText()))
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Every control of the class under the composite, in creation order.
	 */
	static <T> List<T> all(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Composite)
			{
				found.addAll(all((Composite) c, type));
			}
		}
		return found;
	}

	/**
	 * Chooses the file at path in the next file chooser, as a user would.
	 */
	static void chooseFile(final Display display, final String path)
	{
		final long[] chooser = new long[1];
		when(display, () -> (chooser[0] = fileChooser()) != 0, () -> {
			byte[] name = (path + "\0").getBytes();
			long p = OS.g_malloc(name.length);
			C.memmove(p, name, name.length);
			GTK3.gtk_file_chooser_set_filename(chooser[0], p);
			OS.g_free(p);
			// The chooser takes the name once it has read the folder.
			when(display, () -> path.equals(chosen(chooser[0])), () ->
				OS.g_signal_emit_by_name(chooser[0], "response\0".getBytes(), GTK.GTK_RESPONSE_ACCEPT));
		});
	}

	// The native file chooser on screen, or 0.
	private static long fileChooser()
	{
		long found = 0;
		long list = GTK.gtk_window_list_toplevels();
		for (long l = list; l != 0; l = OS.g_list_next(l))
		{
			long w = OS.g_list_data(l);
			if (GTK.gtk_widget_get_visible(w) && "GtkFileChooserDialog".equals(string(OS.G_OBJECT_TYPE_NAME(w))))
			{
				found = w;
			}
		}
		OS.g_list_free(list);
		return found;
	}

	private static String chosen(long chooser)
	{
		long p = GTK3.gtk_file_chooser_get_filename(chooser);
		String name = string(p);
		OS.g_free(p);
		return name;
	}

	private static String string(long p)
	{
		if (p == 0)
		{
			return null;
		}
		byte[] b = new byte[C.strlen(p)];
		C.memmove(b, p, b.length);
		return new String(b);
	}

	/**
	 * After ms, answers any open message box and disposes every shell, so that every event loop
	 * ends. Give the result to timerExec(-1, …) to call it off.
	 */
	static Runnable watchdog(final Display display, int ms)
	{
		Runnable dog = () -> {
			MessageBox box = modalBox(display);
			if (box != null)
			{
				respond(box, SWT.CANCEL);
			}
			for (Shell s : display.getShells())
			{
				s.dispose();
			}
		};
		display.timerExec(ms, dog);
		return dog;
	}

	// The native message box that the display runs now, or null.
	private static MessageBox modalBox(Display display)
	{
		try
		{
			Method m = Display.class.getDeclaredMethod("getModalDialog");
			m.setAccessible(true);
			Dialog d = (Dialog) m.invoke(display);
			return (d instanceof MessageBox) ? (MessageBox) d : null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// Ends the native box's own loop as if its button with this response were pressed.
	private static void respond(MessageBox box, int response)
	{
		try
		{
			Field f = MessageBox.class.getDeclaredField("handle");
			f.setAccessible(true);
			OS.g_signal_emit_by_name(f.getLong(box), "response\0".getBytes(), response);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
