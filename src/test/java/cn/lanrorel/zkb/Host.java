/*
 * Test helpers shared by the news tests: start() is meant to open every test, by waiting for the
 * backend on the port in the backend.port property, clearing NetworkSingleton's instance and
 * granting permissions. The proxy switches (offline, plainOffline, answerAll, online) change the
 * JVM-wide http/https proxy port properties and share the saved ports and the extra server, so
 * online() must follow any of them. The looper helpers (pass, until, settle) move queued
 * main-thread work forward, while follow/open and texts/text drive and read screens. login() and
 * post() talk to the backend directly, outside the app's own request code.
 */
package cn.lanrorel.zkb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanrorel.zkb.bean.User;
import cn.lanrorel.zkb.myutils.NetworkSingleton;
import cn.lanrorel.zkb.utils.GsonUtils;
import cn.lanrorel.zkb.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The host's part for the tests and the start: waits for the backend stand-in, grants what
 * Android grants at install to a targetSdk 22 app, runs the main looper while replies arrive,
 * follows started activities and reads what a screen shows.
 */
public final class Host {

	private Host() {
	}

	/** Waits until the backend stand-in answers on its port, clears the app's shared request queue, then grants the manifest's permissions. */
	public static void start() throws Exception {
		// Integer.getInteger returns null when the property is unset, so unboxing into int throws
		// before any connection attempt.
		int port = Integer.getInteger("backend.port");
		// Polls every 100 ms: attempts with i = 0..300 each sleep after failing (about 30 s in
		// all), and the failure at i = 301 is rethrown.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				// The try-with-resources closes the probe socket at once; reaching break only
				// proves that the port accepts connections.
				if (i > 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// a test starts as a new process would, without the last test's request queue and image
		// loader: the looper reset between tests drops the replies that they had posted to it
		Field singleton = NetworkSingleton.class.getDeclaredField("mInstance");
		singleton.setAccessible(true);
		// Passing null as the target sets the static field, so the next NetworkSingleton access
		// builds a new instance.
		singleton.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private static final String[] PROXIES = { "http.proxyPort", "https.proxyPort" };
	private static final String[] ports = new String[PROXIES.length];

	/** Points both proxies at a closed port, so that every request fails as with no network. */
	public static void offline() {
		for (int i = 0; i < PROXIES.length; i++) {
			// Saves the current value before overwriting, because online() writes back exactly
			// what was saved here.
			ports[i] = System.getProperty(PROXIES[i]);
			// Port 1 is treated as closed here; connecting through it is refused, so each request
			// errors at once rather than waiting.
			System.setProperty(PROXIES[i], "1");
		}
	}

	/** Points only the plain-HTTP proxy at a closed port, so that only requests over HTTPS arrive; online() restores it. */
	public static void plainOffline() {
		offline();
		// Index 1 is https.proxyPort, so only the HTTP proxy stays on the closed port.
		System.setProperty(PROXIES[1], ports[1]);
	}

	/** Points both proxies at the backend stand-in again, after offline(), plainOffline() or answerAll(). */
	public static void online() {
		for (int i = 0; i < PROXIES.length; i++) {
			// Writes back the values saved by the most recent offline(), which answerAll() and
			// plainOffline() also call.
			System.setProperty(PROXIES[i], ports[i]);
		}
		// Closing the ServerSocket that answerAll() opened makes its accept() throw, which ends
		// the accept thread.
		if (other != null) {
			try {
				other.close();
			} catch (Exception e) {
				// already closed
			}
			other = null;
		}
	}

	/**
	 * The server opened by answerAll(), kept so that online() can close it; null while none is
	 * open.
	 */
	private static ServerSocket other;

	/**
	 * Points both proxies at another server that answers every request, plain or through CONNECT
	 * with the stand-in's certificate, with status 200 and the given body, as a backend in
	 * trouble can (an error page, a refusal); online() points them back.
	 */
	public static void answerAll(final String body) throws Exception {
		// The store named by the trust-store properties is loaded as a key store, so the server
		// presents a key that the client already trusts.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		final SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are given; a null trust manager and a null random source take the
		// provider defaults.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 picks a free port; the socket is bound to the loopback address with a backlog of
		// 50.
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					final Socket s = server.accept();
					// Each connection gets its own daemon thread, so a slow client does not hold
					// up accept() and no thread keeps the JVM alive.
					Thread one = new Thread(() -> answer(s, tls, body));
					one.setDaemon(true);
					one.start();
				} catch (Exception e) {
					// Any accept() failure, including the close done by online(), ends the loop.
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		// Must run before the proxies are repointed, so the ports saved for online() are the
		// backend's and not this server's.
		offline();
		other = server;
		for (String proxy : PROXIES) {
			System.setProperty(proxy, String.valueOf(server.getLocalPort()));
		}
	}

	/**
	 * Answers one connection. A CONNECT request gets a tunnel reply, and then the same socket
	 * becomes the server side of a TLS session. The request inside it is handled like a plain one.
	 */
	private static void answer(Socket s, SSLContext tls, String body) {
		try {
			String head = head(s.getInputStream());
			if (head.startsWith("CONNECT ")) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
				// autoClose true: closing the SSL socket also closes the plain socket under it.
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, "127.0.0.1", s.getPort(), true);
				secure.setUseClientMode(false);
				s = secure;
				head = head(s.getInputStream());
			}
			Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
			// Drains exactly Content-Length body bytes, so the client has finished sending before
			// the reply is written; with no header, n is 0 and nothing is read.
			for (int n = length.find() ? Integer.parseInt(length.group(1)) : 0; n > 0; n--) {
				s.getInputStream().read();
			}
			byte[] bytes = body.getBytes("UTF-8");
			OutputStream out = s.getOutputStream();
			// A body starting with "{" is labelled JSON, anything else HTML; the length counts
			// UTF-8 bytes, for example 3 per CJK character.
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (body.startsWith("{") ? "application/json" : "text/html")
					+ "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(bytes);
			out.flush();
			s.close();
		} catch (Exception e) {
			// the client went away
		}
	}

	/** Reads a request's head, up to and including the empty line. */
	private static String head(InputStream in) throws Exception {
		// Each byte becomes one char, which is correct for an ASCII request head; on end of stream
		// the partial head is returned.
		StringBuilder head = new StringBuilder();
		int c;
		while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1) {
			head.append((char) c);
		}
		return head.toString();
	}

	/** The Volley network threads running now. */
	public static int volleyThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts live threads of Volley's NetworkDispatcher class across the whole JVM, not
			// only one request queue's.
			if (thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	/** Lets the given time pass on the main looper's clock, running what falls due. */
	public static void pass(long millis) {
		// idleFor advances the looper's simulated clock and runs the messages that come due; no
		// real time passes, so replies from network threads are not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper, with short real sleeps, until the condition holds (at most 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit; the looper is idled before each check, so work
		// posted by network threads is run first.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not reached in 10 s");
	}

	/** Runs the main looper with short real sleeps for the given real time. */
	public static void settle(long millis) throws Exception {
		// Rounds up to 50 ms steps: millis 120 gives sleeps at t = 0, 50 and 100, then one last
		// idle catches work posted during the final sleep.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger over the view from one height to another (down, move, up), as a pull. */
	public static void drag(View view, float fromY, float toY) {
		// All three events share downTime t; event times step by 50 ms, and the x position stays
		// at the view's horizontal middle.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** Starts the activity that the given one started last, as Android would, or null. */
	public static Activity follow(Activity from) {
		// getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
		// the one started before it, or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		return open(next);
	}

	/** Starts an activity from an intent that names its class. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) {
		try {
			// Requires an explicit component; the class is loaded by name and must be an Activity
			// subclass for the later calls to work.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// setup() takes the activity through its start-up lifecycle to a resumed, visible
			// state before it is returned.
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the screen shows, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts that a view tree shows, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/**
	 * Walks the tree depth first in child order. Hidden views, and everything under them, are
	 * skipped because isShown() looks at every ancestor. Only trimmed, non-blank texts are kept.
	 */
	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				// A pager keeps its neighbouring pages laid out beside the current one.
				if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
					collect(child, out);
				}
			}
		}
	}

	/**
	 * Seeded from the wall clock, so numbers differ between runs; for example, a seed ending in
	 * 12345678 makes the next phone 13912345679.
	 */
	private static long phones = System.currentTimeMillis() % 100000000L;

	/** A phone number that no test has used in this run. */
	public static synchronized String newPhone() {
		// Wraps at 100000000, so the value always fits the eight-digit format; synchronized keeps
		// two callers from getting the same number.
		phones = (phones + 1) % 100000000L;
		return String.format("139%08d", phones);
	}

	/**
	 * Registers a new user at the backend stand-in with the SMS code it issues, then keeps the
	 * user as LoginActivity does after a successful log in. Returns the phone; the password is
	 * "abc123".
	 */
	public static String login() throws Exception {
		String phone = newPhone();
		// Register, confirm and log in must run in this order: the SMS code from Regsms is sent
		// with AddUserPost, and only then does LoginPost accept the password.
		String api = "https://app.loginservice.example/api/AppUserApi/";
		String code = new JSONObject(post(api + "Regsms", "{\"mobile\":\"" + phone + "\",\"type\":\"0\"}")).getString("code");
		post(api + "AddUserPost", "{\"type\":\"1\",\"mobile\":\"" + phone + "\",\"code\":\"" + code + "\",\"pwd\":\"abc123\"}");
		String reply = post(api + "LoginPost", "{\"loginId\":\"" + phone + "\",\"Password\":\"abc123\"}");
		// The user object is the reply's "Table" entry; it carries the id and login token that
		// later app requests use.
		User user = GsonUtils.changeGsonToBean(new JSONObject(reply).getJSONObject("Table").toString(), User.class);
		MyApplication.getApplication().setUser(user);
		// Stores the user in both places the app reads, in memory and under the "user" preferences
		// key, so a screen opened afterwards finds the login.
		SharedPreferencesUtils.setObject(MyApplication.getApplication(), "user", user);
		return phone;
	}

	/** The text of the TextView with the given id under the root. */
	public static String text(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has the id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup as the View form, starting from the activity's content.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the text into the EditText with the given id. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Posts a JSON body to the backend stand-in directly (through the proxy) and returns the reply text. */
	public static String post(String url, String json) throws Exception {
		// A plain HttpURLConnection; the proxy port properties set above decide where it connects.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json");
		OutputStream out = connection.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		// For a reply status of 400 or more, getInputStream throws IOException, so a refused
		// request surfaces as an exception.
		InputStream in = connection.getInputStream();
		// The \A delimiter matches only at the start of input, so the next token is the whole
		// reply; an empty reply gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String reply = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return reply;
	}
}
