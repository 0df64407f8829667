package com.brisaro.HOGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeno.TalsaRenDBHelper;
import com.google.android.gms.games.Games;
import com.iap.googleinapp.util.IabHelper;
import com.ixvanex.android.payment.Payment;
import com.ixvanex.android.payment.callBackListener;
import com.naver.android.appstore.iap.NIAPHelper;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.skplanet.dodo.IapPlugin;
import com.talsaren.android.TalsaRen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/**
 * Runs GameApp in Robolectric against the stand-in server, for the launcher and the tests: it
 * queues engine commands, waits for the platform's background work, and reads and acts on the top
 * window as a person would.
 */
class Host {
	final StandInServer server;
	ActivityController<GameApp> controller;
	GameApp game;
	/** The virtual displays that run. */
	private final java.util.Set<IVirtualDisplayCallback> runningDisplays = new java.util.HashSet<IVirtualDisplayCallback>();
	/** The activities that the app started and that still run, the newest last. */
	final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
	/** The image that the gallery hands back when the app asks for one; none cancels. */
	File picture;
	/** The game's Cultureland payment, for cland. */
	private Payment payment;
	/** What the app asked other apps, such as the browser, to show. */
	final List<Intent> outside = new ArrayList<Intent>();
	/** The calls that the sdk command's listeners got. */
	final List<String> heard = new ArrayList<String>();
	/**
	 * How many toasts screen() has already reported, so that each toast is listed only once.
	 */
	private int toasts;

	Host() throws Exception {
		server = StandInServer.start();
		// Cleared so that nothing kept by the server in an earlier test reaches this one.
		server.reset();
		// Cleared so that the next start makes a new platform instead of keeping the last test's.
		PlatformProvider.instance = null;
		// The SDK keeps its database and screens in statics; each test has a new app and activity.
		TalsaRenDBHelper.Insatance = null;
		TalsaRenLemonLoginCenterTwice.dialog = null;
		TalsaRenLemonLoginCenterTwice.selectPopupWindow = null;
		// guest_handler is private, so only reflection can clear it.
		Field guestHandler = TalsaRenLemonLoginCenter.class.getDeclaredField("guest_handler");
		guestHandler.setAccessible(true);
		guestHandler.set(null, null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These stores and the Games records are static, so each test starts from empty.
		IabHelper.reset();
		IapPlugin.reset();
		NIAPHelper.reset();
		Games.Leaderboards.scores.clear();
		Games.Achievements.progress.clear();
		// The cafe's requests go through the app's Volley queue; each test has a new app.
		if (cafeQueue().get(null) != null) {
			((com.android.volley.RequestQueue) cafeQueue().get(null)).stop();
			cafeQueue().set(null, null);
		}
	}

	GameApp start() {
		// setup() takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(GameApp.class).setup();
		game = controller.get();
		// Waits for the startup work, so that a test sees the screen only after the platform has
		// answered.
		settle();
		return game;
	}

	/**
	 * Started and initialised, with the agreement given before and no notice.
	 */
	void ready() {
		// With no notice, no notice window stands over the screen.
		server.notice = null;
		TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(RuntimeEnvironment.getApplication(), true);
		start();
		run("InitNow");
	}

	/** Ready, logged in as the device's guest from the login centre, the welcome banner closed. */
	void guest() {
		ready();
		run("login");
		click("lemonfastlogin");
		// Back closes the welcome banner that the login leaves open.
		back();
	}

	/** The rows of an account table, "type nick account pwd user_id" each. */
	static List<String> rows(Cursor cursor) {
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Column 0 is left out; columns 1 to 5 give the five words.
			rows.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " "
					+ cursor.getString(4) + " " + cursor.getString(5));
		}
		cursor.close();
		return rows;
	}

	/** The saved accounts. */
	static List<String> saved() {
		return rows(TalsaRen.db.select_lemonaccount());
	}

	/** How many lines that hold the text the game logged; its listeners log what they get. */
	static int logged(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LemonPlatform.TAG)) {
			// Counts lines, not occurrences: a line that holds the text twice counts once.
			n += item.msg.contains(text) ? 1 : 0;
		}
		return n;
	}

	LemonPlatform platform() {
		return (LemonPlatform) PlatformProvider.getInstance();
	}

	/**
	 * Hands a command to the engine, then waits until the platform has answered it.
	 */
	void run(String command) {
		GameApp.engine.queue(command);
		settle();
	}

	/**
	 * Runs the main looper until the engine's queue is empty, no request is at the server and no
	 * platform thread is alive, for five rounds in a row.
	 */
	void settle() {
		// After 30 s it returns without failing even if the app is still busy; the test's own
		// assertions then show what is missing.
		long deadline = System.currentTimeMillis() + 30000;
		int quiet = 0;
		// Five quiet rounds 40 ms apart, about 200 ms with nothing happening, because a single
		// quiet round can fall between a thread ending and its post to the main looper.
		while (quiet < 5 && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// The single | makes both activities() and displays() run every round; with ||
			// displays would be skipped whenever activities acted.
			boolean busy = activities() | displays() || GameApp.engine != null && !GameApp.engine.isIdle() || server.inFlight.get() > 0
					|| cafeRequests() > 0;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Volley's and Glide's workers wait for work as long as the app runs.
				String name = t.getClass().getName();
				// Only Thread subclasses under com. count, so plain java.lang.Thread workers are
				// never waited for.
				busy |= t.isAlive() && name.startsWith("com.") && !name.startsWith("com.android.volley.") && !name.startsWith("com.bumptech.");
			}
			// Any busy round starts the count of quiet rounds again.
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt returns at once, without the app having settled.
				return;
			}
		}
	}

	/** The field that holds the cafe's Volley queue. */
	private static Field cafeQueue() throws NoSuchFieldException {
		// The field is static, so it is read and written with a null owner.
		Field queue = com.naver.glink.android.sdk.api.request.Request.class.getDeclaredField("queue");
		queue.setAccessible(true);
		return queue;
	}

	/** The cafe's requests that Volley has not yet answered. */
	private static int cafeRequests() {
		try {
			Object requests = cafeQueue().get(null);
			if (requests == null) {
				return 0;
			}
			// mCurrentRequests is Volley's set of requests that were added and have not finished.
			return ((java.util.Set<?>) field(requests, "mCurrentRequests")).size();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * As Android would: starts the app's activities that were asked for, answers the gallery
	 * (with picture) and the store's purchase screen (IabHelper.answer) to the activity that
	 * opened it, keeps what other apps were asked to show, and ends the finished activities. True
	 * when it did any of that.
	 */
	private boolean activities() {
		boolean acted = false;
		// Goes backwards so that remove(i) never shifts an index still to be visited.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).get().isFinishing()) {
				started.remove(i).pause().stop().destroy();
				acted = true;
			}
		}
		Intent next;
		// Activities built below may start more; those are handled in the next settle round.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			acted = true;
			// The newest running activity counts as the caller and receives the result.
			Activity caller = started.isEmpty() ? game : started.get(started.size() - 1).get();
			try {
				if (Intent.ACTION_PICK.equals(next.getAction())) {
					// With no picture the caller gets RESULT_CANCELED and null data.
					Intent data = picture == null ? null : new Intent().setData(Uri.fromFile(picture));
					shadowOf(caller).receiveResult(next, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
				} else if (IabHelper.ACTION_BUY.equals(next.getAction())) {
					Intent data = new Intent();
					// IabHelper.answer fills data and chooses the result code.
					shadowOf(caller).receiveResult(next, IabHelper.answer(next, data), data);
				} else if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.android.systemui")) {
					// The system's screen capture consent, allowed.
					shadowOf(caller).receiveResult(next, Activity.RESULT_OK, new Intent().putExtras(projection()));
				} else if (next.getComponent() != null) {
					// asSubclass throws when the class is not an Activity; the catch below turns
					// that into a test failure.
					Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					started.add(Robolectric.buildActivity(type, next).setup());
				} else {
					// An intent with no component goes to another app, so it is only recorded.
					System.out.println("  (to another app: " + next.toUri(0) + ")");
					outside.add(next);
				}
			} catch (Exception e) {
				// Any failure fails the test here instead of being lost inside settle.
				throw new IllegalStateException(e);
			}
		}
		return acted;
	}

	/** The screen projection that the consent hands over; the system's side of its calls does nothing. */
	private static Bundle projection() {
		Bundle extras = new Bundle();
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// Kept so that asBinder hands back this same binder.
				final Binder binder = this;
				return (IInterface) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
						new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) {
								Class<?> type = method.getReturnType();
								// Calls returning boolean answer true and int answer 0, asBinder
								// gives the binder, and all others, void calls included, get null.
								return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : method.getName().equals("asBinder") ? binder : null;
							}
						});
			}
		});
		return extras;
	}

	/**
	 * As the system's display service, which Robolectric's does not do: tells each new virtual
	 * display that it runs, and each released one that it stopped. True when it told any.
	 */
	private boolean displays() {
		try {
			// Robolectric's display manager keeps virtualDisplayIds keyed by each display's
			// callback.
			Map<?, ?> live = (Map<?, ?>) field(field(Shadow.extract(DisplayManagerGlobal.getInstance()), "mDm"), "virtualDisplayIds");
			boolean told = false;
			for (Object display : live.keySet()) {
				// Set.add is false for a display already running, so each display hears onResumed
				// only once.
				if (runningDisplays.add((IVirtualDisplayCallback) display)) {
					((IVirtualDisplayCallback) display).onResumed();
					told = true;
				}
			}
			// Iterates over a copy because entries are removed on the way.
			for (IVirtualDisplayCallback display : new ArrayList<IVirtualDisplayCallback>(runningDisplays)) {
				if (!live.containsKey(display)) {
					runningDisplays.remove(display);
					display.onStopped();
					told = true;
				}
			}
			return told;
		} catch (ReflectiveOperationException | android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(Object owner, String name) throws ReflectiveOperationException {
		// Only fields declared on the runtime class itself are found; a superclass field throws
		// NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * The top window that takes input; overlays are passed over.
	 */
	View top() {
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		// The last window in the list is the topmost.
		for (int i = views.size() - 1; i >= 0; i--) {
			if (!isOverlay(views.get(i))) {
				return views.get(i);
			}
		}
		// Null when every window is an overlay or there is none; screen() and click() then throw
		// NullPointerException.
		return null;
	}

	/**
	 * Windows that neither take focus nor block touches, such as the grade sign.
	 */
	int overlays() {
		int n = 0;
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			n += isOverlay(view) ? 1 : 0;
		}
		return n;
	}

	private static boolean isOverlay(View view) {
		// Both flags must be set; a window with only one of them is not an overlay.
		int overlay = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		return (((WindowManager.LayoutParams) view.getLayoutParams()).flags & overlay) == overlay;
	}

	/**
	 * The visible texts and id names of the top window, one a line.
	 */
	List<String> screen() {
		List<String> lines = new ArrayList<String>();
		// Only the latest toast's text is shown, even when several appeared since the last call.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			lines.add("(toast) " + ShadowToast.getTextOfLatestToast());
		}
		collect(top(), lines);
		for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (isOverlay(view)) {
				List<String> over = new ArrayList<String>();
				collect(view, over);
				for (String line : over) {
					lines.add("(over) " + line);
				}
			}
		}
		return lines;
	}

	/** The name of the drawable resource that an image shows. */
	private static String image(View view) {
		if (!(view instanceof ImageView) || ((ImageView) view).getDrawable() == null) {
			return null;
		}
		int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		return id > 0 ? view.getResources().getResourceEntryName(id) : null;
	}

	private void collect(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? "#" + view.getResources().getResourceEntryName(view.getId()) + " " : "";
		String image = image(view);
		// A TextView yields "#id text" on one line, so its id is not listed a second time; the
		// image name appears only for views with neither id nor text.
		if (view instanceof TextView) {
			lines.add(id + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// Data given to loadData comes first, then loadDataWithBaseURL, then the last URL
			// loaded.
			String html = web.getLastLoadData() != null ? web.getLastLoadData().data
					: web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
			lines.add(id + "[web] " + html);
		} else if (id.length() > 0) {
			lines.add(id.trim());
		} else if (image != null) {
			lines.add("[image " + image + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lines);
			}
		}
	}

	void png(String file) throws Exception {
		View view = top();
		// At least 1 px each way, because createBitmap throws on a width or height of 0, as for a
		// window not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless and ignores the quality argument.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** In the top window, else in the other windows from the top down. */
	View find(String textOrId) {
		View found = find(top(), textOrId);
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = views.size() - 1; i >= 0 && found == null; i--) {
			found = find(views.get(i), textOrId);
		}
		return found;
	}

	private View find(View view, String textOrId) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A view matches by id name, exact text or drawable name; the first match in depth-first
		// order wins.
		if (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(textOrId)
				|| view instanceof TextView && ((TextView) view).getText().toString().equals(textOrId)
				|| textOrId.equals(image(view))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), textOrId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void click(String textOrId) {
		View view = find(textOrId);
		if (view == null) {
			throw new IllegalArgumentException("no " + textOrId + " on the screen");
		}
		// A touch on a label goes to the nearest view that takes clicks, or to its row of a list.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
			view = (View) view.getParent();
		}
		// A disabled control takes no touch.
		if (!view.isEnabled()) {
			System.out.println("  (" + textOrId + " is disabled)");
			return;
		}
		if (view.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		settle();
	}

	/** Scrolls a list to its end, or back to its top, as a person would, and lets it lay out. */
	void scroll(String id, boolean toEnd) {
		android.widget.ListView list = (android.widget.ListView) find(id);
		list.setSelection(toEnd ? list.getAdapter().getCount() - 1 : 0);
		pause(100);
	}

	/** Lets that many milliseconds of the app's time pass, then waits for its work. */
	void pause(long millis) {
		// idleFor moves the looper's clock ahead, running the posts that fall due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	/** Types the text, then waits a second, as a person would. */
	void type(String id, String text) {
		((TextView) find(id)).setText(text);
		pause(1000);
	}

	/**
	 * Runs the public static TalsaRen method of that name whose typed arguments are the words ("" is
	 * an empty string, "0,2" a list of numbers): the game for a Context or Activity, a proxy that
	 * records each call for a listener.
	 */
	void sdk(String method, String... words) throws Exception {
		call(TalsaRen.class, null, method, words);
	}

	/**
	 * Runs the Cultureland Payment method of that name as sdk does, on the game's Payment, which is
	 * made at first use with a listener that records each callback.
	 */
	void cland(String method, String... words) throws Exception {
		if (payment == null) {
			payment = new Payment(game);
			payment.addcallBackListener((callBackListener) Proxy.newProxyInstance(callBackListener.class.getClassLoader(),
					new Class<?>[] {callBackListener.class}, listener(callBackListener.class)));
		}
		call(Payment.class, payment, method, words);
	}

	private void call(Class<?> type, Object target, String method, String... words) throws Exception {
		for (Method m : type.getMethods()) {
			// Static methods are used only when there is no target, and instance methods only when
			// there is one.
			if (!m.getName().equals(method) || Modifier.isStatic(m.getModifiers()) != (target == null)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] args = new Object[types.length];
			int w = 0;
			for (int i = 0; i < types.length && args != null; i++) {
				// Context, Activity and interface parameters are filled without using up a word.
				if (types[i].isInstance(game)) {
					args[i] = game;
				} else if (types[i].isInterface()) {
					args[i] = Proxy.newProxyInstance(types[i].getClassLoader(), new Class<?>[] {types[i]}, listener(types[i]));
				} else if (w < words.length) {
					String word = words[w].equals("\"\"") ? "" : words[w];
					w++;
					// Any other parameter type gets null but still uses up a word.
					args[i] = types[i] == String.class ? word : types[i] == int.class ? (Object) Integer.valueOf(word)
							: types[i] == long.class ? (Object) Long.valueOf(word)
							: types[i] == double.class ? (Object) Double.valueOf(word)
							: types[i] == boolean.class ? (Object) Boolean.valueOf(word)
							: types[i] == ArrayList.class ? numbers(word) : null;
				} else {
					args = null;
				}
			}
			// An overload that leaves words unused is skipped, and the next method of that name is
			// tried.
			if (args != null && w == words.length) {
				Object result = m.invoke(target, args);
				if (m.getReturnType() != void.class) {
					System.out.println("  = " + result);
				}
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + "." + method + " that takes " + words.length + " words");
	}

	/** "0,2" as a list of numbers. */
	private static ArrayList<Integer> numbers(String word) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// "0,2" gives [0, 2]; "" and "1,,3" give [] and [1, 3], because empty parts are skipped.
		for (String number : word.split(",")) {
			if (number.length() > 0) {
				list.add(Integer.valueOf(number));
			}
		}
		return list;
	}

	private InvocationHandler listener(final Class<?> type) {
		return new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getDeclaringClass() == Object.class) {
					// Object's own methods are answered without recording, so printing or
					// comparing a listener adds nothing to heard.
					return method.getName().equals("equals") ? (Object) (proxy == args[0])
							: method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : type.getSimpleName();
				}
				String call = type.getSimpleName() + "." + method.getName() + Arrays.toString(args == null ? new Object[0] : args);
				heard.add(call);
				System.out.println("  " + call);
				// A listener method that returns a primitive gets null here, which the proxy turns
				// into a NullPointerException.
				return null;
			}
		};
	}

	/**
	 * Hands the WebView client of the topmost window with a WebView a URL as the page would load
	 * it (a progress dialog may stand above it); with none, the URL
	 * that the WebView was told to load. A URL that the client takes itself gets a second of the
	 * app's time. An https page is fetched from the stand-in: its redirect loads next, and a failed
	 * fetch reaches the client as a load error.
	 */
	void page(String url) throws Exception {
		WebView web = topWebView();
		WebViewClient client = web.getWebViewClient();
		// Null replays the URL that the WebView last loaded.
		url = url != null ? url : shadowOf(web).getLastLoadedUrl();
		if (client.shouldOverrideUrlLoading(web, url)) {
			// A page's call may be answered a moment later.
			pause(1000);
			return;
		}
		client.onPageStarted(web, url, null);
		String next = null;
		// Only https URLs are fetched; any other URL just starts and finishes.
		if (url.startsWith("https:")) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are not followed, so that Location can be read and its page handed to
				// the client as a load of its own.
				conn.setInstanceFollowRedirects(false);
				conn.getResponseCode();
				next = conn.getHeaderField("Location");
			} catch (IOException e) {
				// After an error the client gets no onPageFinished.
				client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.getMessage(), url);
				settle();
				return;
			}
		}
		client.onPageFinished(web, url);
		settle();
		if (next != null) {
			// Follows the redirect chain one page at a time; a chain that loops never ends.
			page(next);
		}
	}

	/**
	 * Calls the method of that name of the topmost WebView's JavaScript bridge with strings, as
	 * the page would.
	 */
	@SuppressWarnings("unchecked")
	void js(String name, String... args) throws Exception {
		// javascriptInterfaces is private in ShadowWebView.
		Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
		field.setAccessible(true);
		for (Object bridge : ((Map<String, Object>) field.get(shadowOf(topWebView()))).values()) {
			for (Method m : bridge.getClass().getMethods()) {
				// Name, annotation and argument count must all match; every argument is passed as
				// a string.
				if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
						&& m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(bridge, (Object[]) args);
					settle();
					return;
				}
			}
		}
		throw new IllegalArgumentException("no bridge method " + name + " that takes " + args.length + " strings");
	}

	/** The WebView of the topmost window that has one, passing over hidden screens. */
	static WebView topWebView() {
		WebView web = null;
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = views.size() - 1; i >= 0 && web == null; i--) {
			web = webView(views.get(i));
		}
		return web;
	}

	private static WebView webView(View view) {
		// A screen hidden under another is gone; a page that still loads may be invisible.
		if (view.getVisibility() == View.GONE) {
			return null;
		}
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	void back() {
		View view = top();
		// The game's own window gets onBackPressed directly; any other window gets both the down
		// and the up event, since it may act on either.
		if (view == game.getWindow().getDecorView()) {
			game.onBackPressed();
		} else {
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}
}
