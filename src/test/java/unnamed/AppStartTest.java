package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * The program's start (AppLauncher) up to the licence check, and what follows the check. The start
 * meets hidden strings on its way (BuildInfo in a run from classes, the licence manager's icon), so
 * the tests go in right after the one before the part they try.
 */
class AppStartTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void folders()
	{
		System.setProperty("app.baseDir", home.resolve("base").toString());
	}

	@AfterAll
	static void done()
	{
		System.clearProperty("app.baseDir");
	}

	/** A start of AppLauncher from the point after BuildInfo (hidden in a run from classes): argv is the start's. */
	public static final class Start
	{
		public static void main(String[] argv) throws Exception
		{
			AppContext.setLanguage("en");
			AppLauncher app = new AppLauncher();
			AppContext3 ui = app.resolve(argv);
			ui.prepare();
			Method runProject = AppLauncher.class.getDeclaredMethod("runProject", AppContext3.class, String[].class, Path.class);
			runProject.setAccessible(true);
			try
			{
				System.exit(((Operation) runProject.invoke(app, ui, argv, null)).ordinal());
			}
			catch (Throwable e)
			{
				e.printStackTrace(System.out);
				System.exit(1);
			}
		}
	}

	/** The start from the point after the licence check (hidden: the licence manager's icon): the user interface's run. */
	public static final class WindowStart
	{
		public static void main(String[] argv) throws Exception
		{
			AppContext.setLanguage("en");
			AppContext3 ui = new AppLauncher().resolve(argv);
			ui.prepare();
			System.exit(ui.run(AppContext2.getInstance(), null, new HashMap<>()).ordinal());
		}
	}

	/** A second process: hands the running viewer a request and prints its answer. */
	public static final class SecondStart
	{
		public static void main(String[] argv) throws Exception
		{
			System.out.println(new RemoteCheckClient().call(Map.of(AppLauncher.OUTPUT_KEY, argv[0])));
			System.exit(0);
		}
	}

	/** Runs the class in a new JVM with a home folder of its own (a second start there meets hidden strings sooner). */
	private static String run(Path userHome, Class<?> main, String... argv) throws Exception
	{
		List<String> command = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + userHome, "-Djava.util.prefs.userRoot=" + userHome.resolve("prefs"), "-cp",
				System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(argv));
		Path log = userHome.resolve("out.txt");
		Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		String out = Files.readString(log);
		assertTrue(ended, out);
		return out + "\nexit " + p.exitValue();
	}

	@Test
	void startWithoutArgumentsReachesTheLicenceCheck(@TempDir Path userHome) throws Exception
	{
		String out = run(userHome, Start.class);
		// the check's handler is made; its licence manager then stops on its hidden icon path
		assertTrue(out.contains("at unnamed.AppLauncher.createLicence("), out);
	}

	@Test
	void startWithAProjectFolderReachesTheLicenceCheck(@TempDir Path userHome, @TempDir Path project) throws Exception
	{
		Files.writeString(project.resolve(Manifest.FILE_NAME), "title=survey\n");
		Files.writeString(project.resolve("notes.txt"), "x");
		String out = run(userHome, Start.class, project.toString());
		// the option keys are hidden: the one argument is also read as the licence key
		assertTrue(out.contains("at unnamed.AppLauncher.resolveLicence("), out);
	}

	/** A start that ends in an error (from classes: BuildInfo's hidden value) ends its process; nothing made before keeps it up. */
	@Test
	void startEndedInAnErrorEndsItsProcess(@TempDir Path userHome) throws Exception
	{
		String out = run(userHome, AppLauncher.class);
		assertTrue(out.contains("at unnamed.BuildInfo.applyProperties("), out);
	}

	@Test
	void consoleStartWithAProjectFindsItsRecord(@TempDir Path project) throws Exception
	{
		AppContext2 ctx = AppContext2.getInstance();
		Files.writeString(project.resolve(Manifest.FILE_NAME), "title=survey\nmachines=" + ctx.getMachineId() + ", other\n");
		ProfileStore store = new RunOptions("store", home.resolve("store").toString());
		InputStream in = System.in;
		Object record;
		try
		{
			System.setIn(new ByteArrayInputStream((project + "\n").getBytes(StandardCharsets.UTF_8)));
			ConsoleUi ui = new ConsoleUi();
			record = AppRegistry.open(ui.loadSettings(new HashMap<>(), ctx, store), ctx, store);
		}
		finally
		{
			System.setIn(in);
		}
		assertTrue(record instanceof InstallRecord);
		InstallRecord project2 = (InstallRecord) record;
		assertEquals(project, project2.getBasePath());
		// past NO_PROJECT the start reads the record's environment and makes its instance
		assertTrue(project2.getEnvironment().isAllowed(ctx.getMachineId()));
		assertFalse(project2.getEnvironment().isAllowed("elsewhere"));
		Instance instance = store.createInstance("build", project2);
		assertEquals(ctx.getInstanceDir(project2), instance.getInstanceDir());
	}

	/** The project the start attaches (AppLauncher.attachProject) is the session's, which the windows read (Session2.getProject). */
	@Test
	void attachedProjectIsTheSessionsProject(@TempDir Path folder) throws Exception
	{
		Files.writeString(folder.resolve(Manifest.FILE_NAME), "title=survey\n");
		InstallRecord project = InstallRecord.forPath(folder, true);
		AppContext2 ctx = AppContext2.getInstance();
		Method attach = AppLauncher.class.getDeclaredMethod("attachProject", AppContext2.class, ProfileStore.class, InstallRecord.class, Path.class);
		attach.setAccessible(true);
		attach.invoke(new AppLauncher(), ctx, new RunOptions("store", home.resolve("store").toString()), project, null);
		assertSame(project, Session2.getProject());
	}

	/** An entry loaded into a record takes the content of the followed entry of its path, whatever entry without an owner comes first. */
	@Test
	void loadedEntryPassesFollowedEntriesWithoutOwner(@TempDir Path folder) throws Exception
	{
		FileItem loaded = new FileItem(folder.resolve("a"), Category2.Subscriptions);
		loaded.setOwner(new EntryOwner(folder.resolve("a"), Category2.Subscriptions));
		FileItem unowned = new FileItem(folder.resolve("b"), Category2.Subscriptions);
		FileItem followed = new FileItem(folder.resolve("c"), Category2.NULL);
		followed.setOwner(new EntryOwner(folder.resolve("a"), Category2.Subscriptions));
		followed.getOwner().setContent("content", false);
		AppContext3 ui = new AppContext3();
		ui.activate();
		ui.getEntries().addAll(List.of(unowned, followed));
		try
		{
			Method track = InstallRecord.class.getDeclaredMethod("trackEntry", FileItem.class);
			track.setAccessible(true);
			track.invoke(new InstallRecord(folder), loaded);
			assertEquals("content", loaded.getOwner().getContent());
		}
		finally
		{
			ui.dispose();
			List.of(loaded, unowned, followed).forEach(FileItem::remove);
		}
	}

	@Test
	void unsetTabSettingsAreEmpty()
	{
		assertEquals(0, SettingsHolder.getSettings().size());
		assertEquals(0, AppConfig.getSubConfigOne().size());
	}

	@Test
	void windowStartMakesTheDocumentView(@TempDir Path userHome) throws Exception
	{
		String out = run(userHome, WindowStart.class);
		// the document view a second process's open goes to; its scene view stops on the hidden layout key
		assertTrue(out.contains("at unnamed.DocumentView.<init>("), out);
		assertTrue(out.contains("at unnamed.GuiUi.lambda$run$"), out);
	}

	/**
	 * A second process's file goes to the dock view's handler (AbstractUi.openRemote), which opens it in the document
	 * view that GuiUi.run makes. That view stops on the scene view's hidden layout key (Viewer3D.initCanvas) before
	 * GuiUi.run sets it, so the open answers false there, before DocumentView.openFile.
	 */
	@Test
	void secondProcessReachesTheDockView(@TempDir Path folder) throws Exception
	{
		// openRemote asks for the document view: counted, as the answer (false) is also the one of a call not handled
		AtomicInteger asked = new AtomicInteger();
		GuiUi ui = new GuiUi()
		{
			@Override
			public DocumentView getDocumentView()
			{
				asked.incrementAndGet();
				return super.getDocumentView();
			}
		};
		assertSame(ui.getDockView(), AppContext4.getInstance());
		assertEquals(Operation.FAILED, ui.run(AppContext2.getInstance(), null, new HashMap<>()));
		asked.set(0);
		// AppLauncher.runProject binds it only after a run that succeeds; bound here as it binds it
		RmiViewerServer server = ui.getRemoteListener();
		server.bindOrConnect();
		try
		{
			Path page = Files.writeString(folder.resolve("page.html"), "<p>survey</p>");
			String out = run(folder, SecondStart.class, page.toString());
			assertTrue(out.endsWith("false\n\nexit 0"), out);
			assertEquals(1, asked.get(), "the call reaches AbstractUi.openRemote");
		}
		finally
		{
			server.unbind2();
			UnicastRemoteObject.unexportObject(server, true);
		}
	}

	/** Locate turns the views registered with the context to the object (run under Xvfb). */
	@Test
	void locateTurnsTheRegisteredView()
	{
		AbstractUi ui = new AbstractUi();
		// Viewer3D stops on its hidden layout key (initCanvas): its base, registered as ViewerPanel registers its viewer
		AudioDevice view = new AudioDevice(ui, false, true, Filter5.VIEW3D)
		{
			private static final long serialVersionUID = 1L;
		};
		ui.addViewer(view);
		ui.addListener(view);
		Annotation note = new Annotation();
		note.setPosition(new PointF3(3, 2, -4), false);
		ui.locate(note, null, false, true);
		Vec3d direction = new Vec3d();
		PointD3 eye = new PointD3();
		view.getCanvas().getViewVectors(direction, eye, null, null);
		Vec3d toNote = new Vec3d(3 - eye.x, 2 - eye.y, -4 - eye.z);
		toNote.normalize();
		assertEquals(1, direction.dot(toNote), 1e-6, "the camera looks at the object");
	}

	@Test
	void documentDialogGetsItsWatcher() throws Exception
	{
		AbstractUi ui = new AbstractUi();
		ui.prepare();
		AppContext2 ctx = AppContext2.getInstance();
		SwingUtilities.invokeAndWait(() -> new DocumentDialog(null, ctx, new Archive(ctx)).dispose());
		assertNotNull(ui.getDirectoryWatcher());
	}

	/** The console's quit command asks first while the task the user interface follows (onStart) runs. */
	@Test
	void followedTaskIsPendingUntilDone()
	{
		AppContext3 ui = new AppContext3();
		BackgroundTask task = new BackgroundTask();
		ui.onStart(task);
		assertTrue(ui.hasPending());
		task.run();
		assertFalse(ui.hasPending());
	}

	/** The display mode chosen in the settings dialog ("Persist to settings": AppContext2.setMode) is the next start's dock view's mode. */
	@Test
	void chosenDisplayModeIsTheNextStartsMode() throws Exception
	{
		int before = AppContext2.getMode();
		javax.swing.JPanel tab = new javax.swing.JPanel();
		DockView view = new DockView();
		view.setRootComponent(tab);
		SettingsDialog dialog = new SettingsDialog(null, view); // built up to its hidden icons (SettingsDialog.createButtonBar)
		dialog.addSharingPanel(tab);
		dialog.buildModeRadios();
		java.awt.Container radios = (java.awt.Container) tab.getComponent(0);
		try
		{
			SwingUtilities.invokeAndWait(() -> ((javax.swing.JRadioButton) radios.getComponent(0)).doClick());
			assertEquals(DockView.MODE_COMPACT, new DockView().getMode());
		}
		finally
		{
			SwingUtilities.invokeAndWait(() -> ((javax.swing.JRadioButton) radios.getComponent(1)).doClick());
			AppContext2.setMode(before);
		}
	}
}
