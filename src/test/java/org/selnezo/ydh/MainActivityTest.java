/*
 * Runs MainActivity under Robolectric against a local HTTP server, started by a shell script, that
 * serves JSON files this test writes into a temporary directory. serve() starts the server once
 * per JVM and rewrites the three data files before every test. The helpers start the activity,
 * pick drawer items, wait for a section's download and read list rows, dialogs and started
 * intents. The tests cover the startup toasts, drawer navigation and titles, the about menu, the
 * page screen, the flow of each section, rotation during a download, and missing or malformed
 * data.
 */
package org.selnezo.ydh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as a user runs it from MainActivity, with the data server's stand-in
 * (stubs/data-server.sh) serving this test's files.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Two entries with two and one subitems; the tests expect the first row to show the tian icon
	 * and the second the jing icon.
	 */
	private static final String BGD = "{\"bgd\":["
			+ "{\"title\":\"田赛 跳远\",\"subitems\":[{\"subtitle\":\"A\",\"url\":\"http://127.0.0.1/a\"},"
			+ "{\"subtitle\":\"B\",\"url\":\"http://127.0.0.1/b\"}]},"
			+ "{\"title\":\"径赛 100米\",\"subitems\":[{\"subtitle\":\"C\",\"url\":\"http://127.0.0.1/c\"}]}]}";
	/**
	 * Three levels deep; the second entry has an empty subitems array, and the list still shows
	 * two rows.
	 */
	private static final String GG = "{\"gg\":["
			+ "{\"title\":\"径赛\",\"subitems\":[{\"subtitle\":\"男子\",\"subsubitems\":["
			+ "{\"subsubtitle\":\"决赛\",\"url\":\"http://127.0.0.1/m1\"},"
			+ "{\"subsubtitle\":\"预赛\",\"url\":\"http://127.0.0.1/m2\"}]},"
			+ "{\"subtitle\":\"女子\",\"subsubitems\":[{\"subsubtitle\":\"决赛\",\"url\":\"http://127.0.0.1/w1\"}]}]},"
			+ "{\"title\":\"田赛\",\"subitems\":[]}]}";

	/**
	 * Static because JUnit makes a new test instance per method, while the directory and server
	 * must last for the whole run.
	 */
	private static File data;

	private MainActivity activity;

	@Before
	public void serve() throws Exception {
		if (data == null) {
			// One stand-in for the whole run: BaseURL is read once.
			data = Files.createTempDirectory("ydh").toFile();
			new File(data, "YDH5").mkdir();
			int port;
			// Port 0 lets the OS pick a free port; the socket is closed so that the script can
			// bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			// The script gets the served directory and the port; output is discarded so no unread
			// pipe builds up.
			Process server = new ProcessBuilder("sh", "stubs/data-server.sh", data.getPath(), "" + port)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Stops the server process when the JVM exits, since no test tears it down.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Polls up to 101 connection attempts 100 ms apart, about 10 s, and rethrows the last
			// failure if the server never answers.
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i == 100) throw e;
					Thread.sleep(100);
				}
			}
			System.setProperty("ydh.baseurl", "http://127.0.0.1:" + port + "/YDH5/");
		}
		// Rewritten before each test because failedOrMalformedAnswerShowsNoList deletes or
		// replaces files.
		write("csmd", BGD);
		write("cjgg", GG);
		// Same as csmd except that the first title ends in 跳高, so section 3 can be told apart from
		// section 1.
		write("cjbgd", BGD.replace("跳远", "跳高"));
	}

	private static void write(String name, String body) throws Exception {
		File f = new File(data, "YDH5/" + name);
		// A null body deletes the file so that the section's request fails.
		if (body == null) f.delete();
		else Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	private void start() {
		// setup() drives the activity through create, start, resume and making it visible.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private ListView drawer() {
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer).getView();
	}

	private void choose(int position) {
		// Idling the main looper afterwards runs the fragment transaction the selection queues.
		drawer().performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment section() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Idles until the section's download has ended; its list, or null when it shows none. */
	private ListView list() throws InterruptedException {
		// Taken as the section's progress dialog; the loop waits up to 100 × 50 ms and idles the
		// looper so the download's results reach the UI thread.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		ViewGroup root = (ViewGroup) section().getView();
		// A root with no children means the section added no list.
		return root.getChildCount() == 0 ? null : (ListView) root.getChildAt(0);
	}

	private Map<?, ?> row(ListView lv, int position) {
		// Each row is a map keyed by title, icon and subtitle.
		return (Map<?, ?>) lv.getAdapter().getItem(position);
	}

	private AlertDialog tap(ListView lv, int position) {
		lv.performItemClick(null, position, position);
		// Tapping a row shows a chooser dialog, which becomes the latest dialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String startedUrl() {
		// Each call consumes one started intent, so calls return them in the order they were
		// started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CJBGDActivity.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("url");
	}

	@Test
	public void startShowsHintDrawerAndFirstSection() throws Exception {
		start();
		assertTrue(ShadowToast.showedToast("向右滑屏显示主菜单"));
		assertFalse(ShadowToast.showedToast("当前网络不可用，请退出软件重试。"));
		ListView drawer = drawer();
		assertEquals(4, drawer.getAdapter().getCount());
		assertEquals("参赛名单", drawer.getAdapter().getItem(0));
		assertEquals("团体总分", drawer.getAdapter().getItem(3));
		// The argument counts from 1, while drawer positions count from 0.
		assertEquals(1, section().getArguments().getInt("section_number"));
		assertEquals("参赛名单", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void startWarnsWithoutNetwork() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		start();
		assertTrue(ShadowToast.showedToast("向右滑屏显示主菜单"));
		assertTrue(ShadowToast.showedToast("当前网络不可用，请退出软件重试。"));
	}

	@Test
	public void drawerChoosesSectionAndTitleFollowsWhenClosed() {
		start();
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		layout.openDrawer(GravityCompat.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("参赛名单", activity.getSupportActionBar().getTitle());
		choose(1);
		assertEquals("参赛名单", activity.getSupportActionBar().getTitle());
		// Robolectric draws no frames: the drawer's closing slide is stepped here.
		for (int i = 0; i < 100 && layout.isDrawerOpen(GravityCompat.START); i++) {
			// Steps 20 ms at a time, up to 2 s in all, so the slide advances.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			layout.computeScroll();
		}
		// The title changes only once the drawer has closed, as the check right after choose(1)
		// shows.
		assertEquals(2, section().getArguments().getInt("section_number"));
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		assertEquals("成绩公告", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void menuOpensAbout() {
		start();
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		assertFalse(about.isFinishing());
	}

	@Test
	public void pageScreenLoadsUrlOrClosesWithoutOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CJBGDActivity.class)
				.putExtra("url", "http://127.0.0.1/page");
		CJBGDActivity page = Robolectric.buildActivity(CJBGDActivity.class, intent).setup().get();
		assertEquals("http://127.0.0.1/page",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Built without the url extra, the screen shows a toast and finishes.
		page = Robolectric.buildActivity(CJBGDActivity.class).setup().get();
		assertEquals("No input!", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void section1ListsEntriesAndOpensChosenPage() throws Exception {
		start();
		ListView lv = list();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("田赛 跳远", row(lv, 0).get("title"));
		assertEquals(R.drawable.tian, row(lv, 0).get("icon"));
		assertEquals(R.drawable.jing, row(lv, 1).get("icon"));
		// Each subtitle is followed by "\n\r", the last one included.
		assertEquals("A\n\rB\n\r", row(lv, 0).get("subtitle"));
		AlertDialog dialog = tap(lv, 0);
		assertArrayEquals(new CharSequence[] { "A", "B" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://127.0.0.1/b", startedUrl());
	}

	@Test
	public void section2LeadsThroughTwoDialogsToChosenPage() throws Exception {
		start();
		choose(1);
		ListView lv = list();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("男子\n\r女子\n\r", row(lv, 0).get("subtitle"));
		AlertDialog dialog = tap(lv, 0);
		assertArrayEquals(new CharSequence[] { "男子", "女子" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(0);
		AlertDialog sub = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("男子", shadowOf(sub).getTitle());
		assertArrayEquals(new CharSequence[] { "决赛", "预赛" }, shadowOf(sub).getItems());
		shadowOf(sub).clickOnItem(1);
		assertEquals("http://127.0.0.1/m2", startedUrl());
	}

	@Test
	public void section3ListsReportEntries() throws Exception {
		start();
		choose(2);
		ListView lv = list();
		assertEquals("田赛 跳高", row(lv, 0).get("title"));
		shadowOf(tap(lv, 1)).clickOnItem(0);
		assertEquals("http://127.0.0.1/c", startedUrl());
	}

	@Test
	public void section4OpensResultsPage() {
		start();
		// Clears the intents from start() so that startedUrl reads the one section 4 sends.
		shadowOf(activity).clearNextStartedActivities();
		choose(3);
		// The random parameter differs from call to call, so only the prefix is checked.
		assertTrue(startedUrl().startsWith("http://203.0.113.20/ydh5/xx_ttzf_zh.aspx?xs=t&random="));
	}

	@Test
	public void rotatingWhileLoadingLeavesNoDialogAndShowsList() throws Exception {
		// Holds the download's background work until runAll, so it is still pending when the
		// activity is recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Taken before recreate, while the first activity's token is still reachable.
		IBinder token = controller.get().getActivityToken();
		activity = controller.recreate().get();
		// As the platform does when an activity is destroyed: windows it left are removed.
		WindowManagerGlobal.getInstance().closeAll(token, null, null);
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// Covers the first activity's progress dialog as well as any shown later.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		// The recreated activity's own download fills the list with csmd's two entries.
		assertEquals(2, list().getAdapter().getCount());
	}

	@Test
	public void failedOrMalformedAnswerShowsNoList() throws Exception {
		write("csmd", null);
		start();
		// The missing file yields no list, with no dialog left showing.
		assertNull(list());
		// An entry without subitems counts as malformed, so section 2 shows no list either.
		write("cjgg", "{\"gg\":[{\"title\":\"径赛\"}]}");
		choose(1);
		assertNull(list());
	}
}
