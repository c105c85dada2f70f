/*
 * Process-wide static holder for game-session settings. applyConfig copies its fifteen arguments
 * into static fields in one call and also writes the remaining charge into ApiClient's user info.
 * Callers can read the public fields directly.
 */
package co.kr.tortara.tapsonic_cn;

import java.util.ArrayList;

import co.kr.tortara.api.ApiClient;

public final class GameConfig {
	@Override
	protected final void finalize() throws Throwable {
		getClass().getName();
		super.finalize();
	}
	
	/**
	 * Parameter names differ from field names: unitCount goes to laneCount, unitWidth and
	 * unitHeight go to noteWidth and noteHeight, extraBlockCount goes to extraCount and noLifeflag
	 * goes to purchaseFlag. hitWindow and itemNames are not set here.
	 */
	public static void applyConfig(int stage, int difficulty, int speed, int unitCount, int unitWidth, int unitHeight, int colorIndex, int extraBlockCount, int judgeOffset, int remainingCharge, int maxCombo, float volume, int startTick, int endTick, int noLifeflag) {
		GameConfig.stageIndex = stage;
		GameConfig.difficulty = difficulty;
		GameConfig.speed = speed;
		GameConfig.laneCount = unitCount;
		GameConfig.noteWidth = unitWidth;
		GameConfig.noteHeight = unitHeight;
		GameConfig.colorIndex = colorIndex;
		GameConfig.extraCount = extraBlockCount;
		GameConfig.judgeOffset = judgeOffset;
		// After this call, the shared user info's money and savedCharge hold the same value.
		ApiClient.getInstance().getUserInfo().money = remainingCharge;
		savedCharge = remainingCharge;
		GameConfig.startTick = startTick;
		GameConfig.endTick = endTick;
		purchaseFlag = noLifeflag;
		GameConfig.maxCombo = maxCombo;
		GameConfig.volume = volume;
	}

	public static int stageIndex = 0;
	public static int difficulty = 0;
	public static int speed = 0;
	public static int laneCount = 0;
	public static int noteWidth = 0;
	public static int noteHeight = 0;
	public static int colorIndex = 0;
	public static int extraCount = 0;
	public static int hitWindow = 0; 
	public static int judgeOffset = 0;
	public static ArrayList<String> itemNames = new ArrayList<String>();
	public static int startTick = 0;
	public static int endTick = 0;
	public static int maxCombo = 0;
	public static float volume = 0.0f;
	private static int savedCharge = 0;
	private static int purchaseFlag = 0;
}
