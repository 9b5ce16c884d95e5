/*
 * Stand-in for the phone (not part of the app): runs Voice++ under Robolectric as Android would,
 * reading commands from standard input, one a line, and printing the screen after each. Its
 * microphone is the sound file named on the command line (MicMediaRecorder) and, for AudioRecord, a
 * tone (MicAudioRecord), its media player reads MP4 lengths (Mp4MediaPlayer), and its mail server
 * is GreenMail on loopback.
 *
 * Commands: tap ID, type ID TEXT, row ID N, hold ID N, menu TITLE, button TEXT, seek ID VALUE,
 * back, wait SECONDS. Rows count from 0; "input" names an EditText that has no id.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.prinetec.android.audiocapturetest.CircularSeekBar;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phone {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("phone.mic", args[0]);
		}
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		List<Failure> failures = JUnitCore.runClasses(Session.class).getFailures();
		for (Failure failure : failures) {
			System.err.println(failure.getTrace());
		}
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	/** The phone's mail server: GreenMail on loopback, with the app's mail settings pointed at it. */
	public static GreenMail mailServer() {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		mail.setUser("sender@mail.example", "YOUR_PASSWORD");
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		System.setProperty("mail.smtp.ssl.enable", "false");
		return mail;
	}

	@RunWith(RobolectricTestRunner.class)
	@LooperMode(LooperMode.Mode.PAUSED)
	public static class Session {
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
		private final Map<Dialog, Activity> owners = new HashMap<>();
		private GreenMail mail;
		private int mailsSeen;

		@Test
		public void run() throws Exception {
			mail = mailServer();
			MicAudioRecord.install();
			try {
				Application app = RuntimeEnvironment.getApplication();
				Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				open(launch);
				print();
				settle(2500, false, true);
				settle(3000, true, true);
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				String line;
				while ((line = in.readLine()) != null && !stack.isEmpty()) {
					line = line.trim();
					if (line.isEmpty()) {
						continue;
					}
					System.out.println("> " + line);
					try {
						command(line);
					} catch (RuntimeException e) {
						System.out.println("! " + e);
					}
					settle(3000, true, false);
					print();
				}
			} finally {
				mail.stop();
			}
		}

		private void command(String line) throws InterruptedException {
			String[] w = line.split("\\s+", 3);
			String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
			switch (w[0]) {
			case "tap":
				find(w[1]).performClick();
				break;
			case "type":
				View v = find(w[1]);
				String text = w.length > 2 ? w[2] : "";
				if (v instanceof RatingBar) {
					((RatingBar) v).setRating(Float.parseFloat(text));
				} else {
					((TextView) v).setText(text);
				}
				break;
			case "row":
			case "hold":
				ListView list = (ListView) find(w[1]);
				int n = Integer.parseInt(w[2]);
				list.setSelection(n);
				shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(n - list.getFirstVisiblePosition());
				if (w[0].equals("row")) {
					list.performItemClick(row, n, list.getItemIdAtPosition(n));
				} else {
					list.showContextMenuForChild(row);
				}
				break;
			case "menu":
				pick(arg);
				break;
			case "button":
				AlertDialog alert = (AlertDialog) dialog();
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
					if (alert.getButton(which) != null && alert.getButton(which).getText().toString().equals(arg)) {
						alert.getButton(which).performClick();
						return;
					}
				}
				throw new IllegalArgumentException("no button " + arg);
			case "seek":
				seek((CircularSeekBar) find(w[1]), Integer.parseInt(w[2]));
				break;
			case "back":
				back();
				break;
			case "wait":
				settle((long) (Double.parseDouble(w[1]) * 1000), false, false);
				break;
			default:
				throw new IllegalArgumentException("unknown command " + w[0]);
			}
		}

		/** Drags from the top of the circle to the angle that the value gives. */
		private void seek(CircularSeekBar bar, int value) {
			double angle = 2 * Math.PI * value / bar.getMax();
			float cx = bar.getWidth() / 2f, cy = bar.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
			long now = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
			float x = cx + (float) (r * Math.sin(angle)), y = cy - (float) (r * Math.cos(angle));
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}

		private void pick(String title) {
			PopupMenu popup = popup();
			if (popup != null) {
				Menu menu = popup.getMenu();
				for (int i = 0; i < menu.size(); i++) {
					if (menu.getItem(i).getTitle().toString().equals(title)) {
						popup.dismiss();
						shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
						return;
					}
				}
			}
			Dialog d = dialog();
			if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
				Adapter items = ((AlertDialog) d).getListView().getAdapter();
				for (int i = 0; i < items.getCount(); i++) {
					if (items.getItem(i).toString().equals(title)) {
						shadowOf((AlertDialog) d).clickOnItem(i);
						return;
					}
				}
			}
			throw new IllegalArgumentException("no menu item " + title);
		}

		private void back() {
			PopupMenu popup = popup();
			Dialog d = dialog();
			if (popup != null) {
				popup.dismiss();
			} else if (d != null) {
				d.onBackPressed();
			} else {
				top().onBackPressed();
			}
		}

		/** The view with that id name; "input" is an EditText that has no id, as a dialog's. */
		private View find(String id) {
			if (id.equals("input")) {
				Dialog d = dialog();
				return input(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView());
			}
			int res = RuntimeEnvironment.getApplication().getResources()
					.getIdentifier(id, "id", RuntimeEnvironment.getApplication().getPackageName());
			Dialog d = dialog();
			View v = d != null ? d.findViewById(res) : null;
			if (v == null && d == null) {
				v = top().findViewById(res);
			}
			if (v == null) {
				throw new IllegalArgumentException("no view " + id);
			}
			return v;
		}

		private static EditText input(View v) {
			if (v instanceof EditText && v.getId() == View.NO_ID) {
				return (EditText) v;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = input(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
			return null;
		}

		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		/** The dialog on top of the top activity: a dialog belongs to the activity that showed it. */
		private Dialog dialog() {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (Dialog d : shown) {
				if (!owners.containsKey(d)) {
					Activity owner = owner(d.getContext());
					owners.put(d, owner != null ? owner : top());
				}
			}
			for (int i = shown.size() - 1; i >= 0; i--) {
				Dialog d = shown.get(i);
				if (d.isShowing() && owners.get(d) == top()) {
					return d;
				}
			}
			return null;
		}

		private static Activity owner(Context context) {
			while (context instanceof ContextWrapper && !(context instanceof Activity)) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			return context instanceof Activity ? (Activity) context : null;
		}

		private PopupMenu popup() {
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			return popup != null && shadowOf(popup).isShowing() ? popup : null;
		}

		/**
		 * Lets the phone's time run for millis, taking up started activities, finished ones and
		 * mail; quick stops once the screen has stayed the same for 400 ms.
		 */
		private void settle(long millis, boolean quick, boolean printChanges) throws InterruptedException {
			long start = System.currentTimeMillis(), quiet = start;
			String before = layout();
			while (!stack.isEmpty() && System.currentTimeMillis() - start < millis) {
				// Main-thread messages run only while this loop or a command idles the paused
				// looper, in 50 ms steps, while background threads run in real time; on a phone
				// the main looper runs all the time.
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				step();
				String now = layout();
				if (!now.equals(before)) {
					before = now;
					quiet = System.currentTimeMillis();
					if (printChanges) {
						print();
					}
				}
				if (quick && System.currentTimeMillis() - quiet >= 400) {
					break;
				}
			}
		}

		private void step() {
			Application app = RuntimeEnvironment.getApplication();
			List<Intent> started = new ArrayList<>();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				started.add(0, intent);
			}
			for (Intent i : started) {
				open(i);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i);
					if (wasTop) {
						c.pause().stop();
					}
					c.destroy();
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
				}
			}
			while (mail.getReceivedMessages().length > mailsSeen) {
				MimeMessage m = mail.getReceivedMessages()[mailsSeen++];
				try {
					System.out.println("mail from " + m.getFrom()[0] + " to " + m.getAllRecipients()[0] + ": "
							+ m.getSubject() + "\n" + GreenMailUtil.getBody(m).trim());
				} catch (Exception e) {
					System.out.println("mail: " + e);
				}
			}
		}

		private void open(Intent intent) {
			Class<? extends Activity> cls = appActivity(intent);
			// Intents that name no activity class of the app, such as ACTION_SEND choosers, are
			// only printed and nothing starts; a phone would resolve them and open the matching
			// app or chooser.
			if (cls == null) {
				System.out.println("system: " + describe(intent));
				return;
			}
			// Only FLAG_ACTIVITY_CLEAR_TOP is honoured. The activities above the match are
			// destroyed, and the match is restarted and resumed with no onNewIntent call. On
			// Android, an activity with the standard launch mode and no FLAG_ACTIVITY_SINGLE_TOP
			// is finished and created again.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				for (int i = stack.size() - 1; i >= 0; i--) {
					if (stack.get(i).get().getClass() == cls) {
						while (stack.size() > i + 1) {
							ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
							if (stack.size() == i + 1) {
								c.pause().stop();
							}
							c.destroy();
						}
						stack.get(i).restart().resume();
						return;
					}
				}
			}
			// Any other intent pushes a new instance regardless of launch modes or other flags,
			// which Android would apply.
			if (!stack.isEmpty() && !top().isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> appActivity(Intent intent) {
			if (intent.getComponent() == null) {
				return null;
			}
			try {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		private static String describe(Intent intent) {
			if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
				Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
				Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
				return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\": " + target.getAction() + " "
						+ target.getType() + " " + stream;
			}
			return intent.getAction();
		}

		/** The activity, the dialog and the menu on top: what a change of screen changes. */
		private String layout() {
			if (stack.isEmpty()) {
				return "(left the app)";
			}
			StringBuilder s = new StringBuilder("[" + top().getClass().getSimpleName() + "]");
			Dialog d = dialog();
			if (d != null) {
				s.append(" dialog");
			}
			PopupMenu popup = popup();
			if (popup != null) {
				s.append(" menu");
			}
			return s.toString();
		}

		private void print() {
			System.out.println(layout());
			if (stack.isEmpty()) {
				return;
			}
			PopupMenu popup = popup();
			Dialog d = dialog();
			if (popup != null) {
				StringBuilder items = new StringBuilder("  menu:");
				for (int i = 0; i < popup.getMenu().size(); i++) {
					items.append(i == 0 ? " " : " | ").append(popup.getMenu().getItem(i).getTitle());
				}
				System.out.println(items);
			}
			if (d != null) {
				StringBuilder s = new StringBuilder("  dialog:");
				if (d instanceof AlertDialog) {
					AlertDialog a = (AlertDialog) d;
					CharSequence title = shadowOf(a).getTitle(), message = shadowOf(a).getMessage();
					if (title != null && title.length() > 0) {
						s.append(" \"").append(title).append("\"");
					}
					if (message != null) {
						s.append(" ").append(message);
					}
					for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
						if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE) {
							s.append(" [").append(a.getButton(which).getText()).append("]");
						}
					}
				}
				System.out.println(s);
				views(d.getWindow().getDecorView(), "    ");
			} else {
				views(top().getWindow().getDecorView(), "  ");
			}
		}

		private void views(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
				System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + ": " + state(v));
			} else if (v instanceof EditText) {
				System.out.println(indent + "input: " + state(v));
			}
			if (v instanceof ListView) {
				ListView list = (ListView) v;
				for (int i = 0; i < list.getCount(); i++) {
					System.out.println(indent + "  row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views(((ViewGroup) v).getChildAt(i), indent);
				}
			}
		}

		private static String texts(View v) {
			if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			}
			StringBuilder s = new StringBuilder();
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					String t = texts(((ViewGroup) v).getChildAt(i));
					if (!t.isEmpty()) {
						s.append(s.length() > 0 ? " | " : "").append(t);
					}
				}
			}
			return s.toString();
		}

		private static String state(View v) {
			if (v instanceof CompoundButton) {
				return (((CompoundButton) v).isChecked() ? "on" : "off") + background(v);
			}
			if (v instanceof TextView) {
				return "\"" + ((TextView) v).getText() + "\"";
			}
			if (v instanceof RatingBar) {
				return "rating " + ((RatingBar) v).getRating();
			}
			if (v instanceof CircularSeekBar) {
				return ((CircularSeekBar) v).getProgress() + " of " + ((CircularSeekBar) v).getMax();
			}
			if (v instanceof ImageView) {
				return drawable(((ImageView) v).getDrawable());
			}
			return v.getClass().getSimpleName();
		}

		private static String background(View v) {
			String name = drawable(v.getBackground());
			return name.isEmpty() ? "" : ", " + name;
		}

		private static String drawable(Drawable d) {
			int res = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			return res > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res) : "";
		}
	}
}
