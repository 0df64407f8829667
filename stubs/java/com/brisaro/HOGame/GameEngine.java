package com.brisaro.HOGame;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native engine. It queues the calls that the engine makes into the
 * platform and runs one of them each step; it prints each callback that it gets back.
 * Commands: InitNow, QueryDownloadObb, NaverCafe, login, pay <1-8> <serverId>,
 * score <level> <score>, leaderboard, achieve <code>, achievements, exit.
 */
class GameEngine {
	private final BaseGameActivity platform;
	private final Queue<String> commands = new ConcurrentLinkedQueue<String>();
	final List<String> received = new CopyOnWriteArrayList<String>();

	GameEngine(BaseGameActivity platform) {
		this.platform = platform;
	}

	void queue(String command) {
		commands.add(command);
	}

	boolean isIdle() {
		return commands.isEmpty();
	}

	void step() {
		String line = commands.poll();
		if (line == null) {
			return;
		}
		String[] a = (line.trim() + " . .").split("\\s+");
		String command = a[0];
		if (command.equals("login")) {
			platform.login();
		} else if (command.equals("pay")) {
			platform.startPayment("order" + System.currentTimeMillis(), "", "", a[1], "", "", "", "", "", "", "", "", "", "",
					"", "", "", a[2]);
		} else if (command.equals("score")) {
			platform.submitScore(a[1], a[2]);
		} else if (command.equals("leaderboard")) {
			platform.showLeaderboard("");
		} else if (command.equals("achieve")) {
			platform.submitAchievement(a[1], "");
		} else if (command.equals("achievements")) {
			platform.showAchievements("");
		} else if (command.equals("exit")) {
			platform.confirmExit();
		} else {
			platform.handleCommand(command, "", "");
		}
	}

	void onDownloadAgree(int code, int agreed) {
		print("download agreed " + code + " " + agreed);
	}

	void onLogin(String userId, String arg1, String arg2, String sign) {
		print("login user_id=" + userId + " sign=" + sign);
	}

	private void print(String callback) {
		received.add(callback);
		System.out.println("engine: " + callback);
	}
}
