package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's run (behind the licence and ConsoleUi.prepareDisplay), the launcher's rows and the item
 * editor's start.
 */
class ConsoleAndLauncherTest
{
	/** Standard input as a terminal gives it: a read waits for the next key; an interrupted read ends the line. */
	private static final class Keys extends InputStream
	{
		final BlockingQueue<Integer> keys = new LinkedBlockingQueue<>();

		void type(String text)
		{
			for (char c : text.toCharArray())
				keys.add((int) c);
		}

		@Override
		public int read()
		{
			try
			{
				return keys.take();
			}
			catch (InterruptedException e)
			{
				return '\n';
			}
		}
	}

	private final Keys keys = new Keys();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/** Runs the console part with the keys typed and its output kept. */
	private String console(StdOut.Main main) throws Exception
	{
		InputStream in = System.in;
		PrintStream stdout = System.out;
		System.setIn(keys);
		System.setOut(new PrintStream(out, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setIn(in);
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	void consoleRunLoadsTheProjectWithItsProgressLine(@TempDir Path folder) throws Exception
	{
		Files.writeString(folder.resolve(Manifest.FILE_NAME), "title=survey\n");
		InstallRecord project = InstallRecord.forPath(folder, true);
		AppContext2 ctx = AppContext2.getInstance();
		ctx.setProject(project);
		ConsoleUi ui = new ConsoleUi();
		String printed = console(() -> assertEquals(Operation.SUCCESS, ui.run(ctx, new Settings(), new java.util.HashMap<>())));
		assertTrue(project.isInitialized());
		assertTrue(printed.contains("] 100%"), printed);
	}

	/** A task's message asks from the task's thread while the commands run: the next line answers it, whole, and is no command. */
	@Test
	void consoleQuestionTakesAWholeLineFromTheReader() throws Exception
	{
		ConsoleUi ui = new ConsoleUi();
		LocalizedText question = new LocalizedText("go on?");
		// its hidden key is logged as missing: the logger starts here, before the output is kept
		String asked = question.toString();
		int times = 5;
		Thread asking = new Thread(() -> {
			for (int i = 0; i < times; i++)
				ui.showMessage(question, null, MessageLevel.INFO, null);
		});
		String printed = console(() -> {
			ui.onStart(new BackgroundTask());
			asking.start();
			// each question is answered once it is printed; a line the commands take instead leaves it waiting
			for (int i = 1; i <= times; i++)
			{
				for (int wait = 0; wait < 50 && out.toString().lines().filter(asked::equals).count() < i; wait++)
					Thread.sleep(100);
				keys.type("yes\n");
			}
			asking.join(5000);
			// an unknown command prints itself (its prefix is hidden)
			keys.type("end\n");
			for (int i = 0; i < 50 && !out.toString().contains("end"); i++)
				Thread.sleep(100);
			ui.onStop();
			asking.interrupt();
		});
		for (String line : printed.split("\\R"))
			assertTrue(line.isEmpty() || line.equals(asked) || line.equals("end"), printed);
		assertEquals(times, printed.lines().filter(asked::equals).count(), printed);
		assertTrue(printed.contains("end"), printed);
	}

	/** Standard input that has ended (a closed pipe) ends the console's question: no answer, and no read that waits for ever. */
	@Test
	void endedInputEndsTheQuestion()
	{
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try
		{
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> new ConsoleUi().confirm(new LocalizedText("go on?"), null, MessageLevel.INFO)));
		}
		finally
		{
			System.setIn(in);
		}
	}

	/** A command that writes more than a pipe holds is read to its end and gives its exit code. */
	@Test
	@SuppressWarnings("deprecation")
	void commandWithLongOutputReturns()
	{
		StringBuilder output = new StringBuilder();
		assertEquals(0, assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ConsoleUtil.execCommand("seq 100000", output)));
		assertTrue(output.toString().endsWith("\n100000\n"));
	}

	/** An outdated file waiting for validation that cannot be sent (the context is read-only) is not reported as sent. */
	@Test
	void outdatedPendingFileThatCannotBeSentIsNoSuccess(@TempDir Path folder) throws Exception
	{
		// the validation mode, under its hidden key
		AppContext.getInstance().setAttribute("", new Environment(ValidationMode.VALIDATION.name(), null, null));
		AppContext3 listener = new AppContext3();
		listener.setReadOnly(true);
		listener.activate();
		DirectoryWatcher watcher = new DirectoryWatcher(listener);
		try
		{
			FileItem item = new FileItem(folder.resolve("scan.xyz"), null);
			item.setStatus(EntryStatus.OUTDATED);
			item.setPendingState(PendingState.PENDING, false);
			assertFalse(watcher.processItem(item, false));
		}
		finally
		{
			watcher.executor.shutdownNow();
			listener.dispose();
			AppContext.getInstance().setAttribute("", null);
		}
	}

	/** The item editor's start opens the panel through its editor, the dialog of a main window, which stops on its hidden file filters. */
	@Test
	void itemEditorStartGoesThroughTheMainWindow()
	{
		Error stop = assertThrows(Error.class, () -> new PanelLauncher().run());
		assertTrue(Log.stackTrace(stop).contains("MainWindow"), Log.stackTrace(stop));
	}
}
