/*
 * Runs GameApp as one Robolectric test so it can be used from the command line: main runs the
 * class through JUnitCore and exits with 0 if the run succeeded, 1 otherwise. The test body starts
 * a single Host, prints the command list, then handles one input line at a time. It either calls a
 * Host helper or hands the line unchanged to Host.run as an engine command. A failing command
 * prints its message and the loop goes on; the loop stops at end of input or once the game
 * activity is finishing, and the activity is then torn down.
 */
package com.brisaro.HOGame;

import com.talsaren.android.TalsaRen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: GameApp in Robolectric, against the stand-in server, driven by lines on
 * standard input. An engine command is queued into the game; screen, click, type and back act on
 * the top window. It ends at the end of input.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// Pass -Dverbose=true to copy Robolectric's log output to standard error.
		if (Boolean.getBoolean("verbose")) {
			ShadowLog.stream = System.err;
		}
		Host host = new Host();
		host.start();
		System.out.println("GameApp started. Commands: InitNow, QueryDownloadObb, login, pay <1-8> <serverId>, "
				+ "score <level> <score>, leaderboard, achieve <code>, achievements, NaverCafe, exit; "
				+ "screen, click <text or id>, type <id> <text>, back, sdk <method> [args...], cland <method> [args...], page [url], js <name> [args...], picture <file>, oldaccount <type> <account> <pwd>, "
				+ "scroll <id> [top], cafemember <nickname> <articles>, grant <permission>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		int shots = 0;
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// words splits into at most three parts, so the third keeps its spaces, which is what
			// type needs; all splits at every space. rest holds the words from the third on: "sdk
			// login kim pw" gives all[1] "login" and rest ["kim", "pw"]. Math.min keeps the copy
			// in range for a one-word line.
			String[] words = line.split("\\s+", 3);
			String[] all = line.split("\\s+");
			String[] rest = Arrays.copyOfRange(all, Math.min(2, all.length), all.length);
			try {
				// An empty line is skipped before any dispatch; the continue also skips the
				// finishing check below.
				if (line.isEmpty()) {
					continue;
				} else if (words[0].equals("screen")) {
					for (String text : host.screen()) {
						System.out.println("  " + text);
					}
					// Screenshots are numbered 1, 2, 3 and so on per run, under target in the
					// working directory.
					File png = new File("target/screen-" + (++shots) + ".png");
					host.png(png.getPath());
					System.out.println("  (" + png.getAbsolutePath() + ")");
				} else if (words[0].equals("click")) {
					// Drops "click" and the following space and keeps the rest whole, so a target
					// with spaces can be clicked by its text.
					host.click(line.substring(6).trim());
				} else if (words[0].equals("type") && words.length == 3) {
					host.type(words[1], words[2]);
				} else if (words[0].equals("back")) {
					host.back();
				} else if (words[0].equals("sdk") && words.length > 1) {
					host.sdk(all[1], rest);
				} else if (words[0].equals("cland") && words.length > 1) {
					host.cland(all[1], rest);
				} else if (words[0].equals("picture") && words.length == 2) {
					host.picture = new File(words[1]);
				} else if (words[0].equals("js") && words.length > 1) {
					host.js(all[1], rest);
				} else if (words[0].equals("page")) {
					host.page(words.length > 1 ? words[1] : null);
				} else if (words[0].equals("scroll") && words.length > 1) {
					// Scrolls down unless the third word is "top".
					host.scroll(all[1], !(all.length > 2 && all[2].equals("top")));
				} else if (words[0].equals("grant") && all.length == 2) {
					// Grants the permission to the game's application so later permission checks
					// succeed.
					org.robolectric.Shadows.shadowOf(host.game.getApplication()).grantPermissions(all[1]);
				} else if (words[0].equals("cafemember") && all.length == 3) {
					host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, all[1], Integer.parseInt(all[2]));
				} else if (words[0].equals("oldaccount") && all.length == 4) {
					TalsaRen.db.insert_account_pwd(all[1], all[2], all[3]);
				} else {
					host.run(line);
				}
			} catch (Exception e) {
				System.out.println("  " + e.getMessage());
			}
			// Checked after every command, so a command that finishes the game ends the loop.
			if (host.game.isFinishing()) {
				System.out.println("The game has finished.");
				break;
			}
		}
		host.controller.pause().stop().destroy();
	}
}
