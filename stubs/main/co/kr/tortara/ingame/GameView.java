package co.kr.tortara.ingame;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic_cn.GameState;
import co.kr.tortara.tapsonic_cn.InGameView;

/**
 * Stand-in for the native engine's GL view and its game loop. Once rendering starts it plays one
 * round of NOTES notes, NOTE_INTERVAL_MS apart after a lead-in, judges the taps that TouchInput
 * hands in by their timing, and ends the round as the engine does: InGameView.finishStage(...)
 * with the counts, or InGameView.finishRound(...) (game over) when the player never touched or the
 * gauge ran out. Round time stops while rendering is paused.
 */
public class GameView extends View {
	static final int NOTES = 16;
	static final long LEAD_IN_MS = 2000;
	static final long NOTE_INTERVAL_MS = 500;
	static final long ROUND_MS = LEAD_IN_MS + (NOTES - 1) * NOTE_INTERVAL_MS + 1000;
	static final long AWESOME_MS = 100;
	static final long GOOD_MS = 200;

	/** The view whose round receives the taps, as the one native engine instance would. */
	static GameView running;

	private InGameView activity;
	GLRenderer renderer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable roundEnd = new Runnable() {
		public void run() {
			endRound();
		}
	};
	private long elapsedMs = 0;
	private long resumedAt = -1;

	/** Per note: 0 pending, 1 hit, 2 missed. */
	final int[] notes = new int[NOTES];
	/** Four awesome tiers (closest first), good, break. */
	final int[] counts = new int[6];
	int combo = 0;
	int maxCombo = 0;
	int score = 0;
	float gauge = 100;
	private boolean touched = false;

	public GameView(Context context) {
		super(context);
	}

	public void startRender(InGameView activity, GLRenderer renderer) {
		this.activity = activity;
		this.renderer = renderer;
		gauge = GameState.gauge;
		running = this;
		resumeRender();
	}

	public void resumeRender() {
		if (activity == null || resumedAt >= 0)
			return;
		resumedAt = SystemClock.uptimeMillis();
		handler.postDelayed(roundEnd, ROUND_MS - elapsedMs);
		invalidate();
	}

	public void pauseRender() {
		if (resumedAt < 0)
			return;
		elapsedMs = roundTime();
		resumedAt = -1;
		handler.removeCallbacks(roundEnd);
	}

	public void stopRender() {
		pauseRender();
		activity = null;
		if (running == this)
			running = null;
	}

	long roundTime() {
		return resumedAt < 0 ? elapsedMs : elapsedMs + SystemClock.uptimeMillis() - resumedAt;
	}

	static long noteTime(int i) {
		return LEAD_IN_MS + i * NOTE_INTERVAL_MS;
	}

	/** Judges a tap at the current round time against the nearest pending note. */
	void tap() {
		if (resumedAt < 0)
			return;
		touched = true;
		long now = roundTime();
		missPassedNotes(now);
		for (int i = 0; i < NOTES; i++) {
			long distance = Math.abs(now - noteTime(i));
			if (notes[i] != 0 || distance > GOOD_MS)
				continue;
			notes[i] = 1;
			if (distance <= AWESOME_MS) {
				counts[(int) (distance * 4 / (AWESOME_MS + 1))]++;
				score += 100;
			} else {
				counts[4]++;
				score += 50;
			}
			maxCombo = Math.max(maxCombo, ++combo);
			gauge = Math.min(100, gauge + 2);
			break;
		}
		invalidate();
	}

	private void missPassedNotes(long now) {
		for (int i = 0; i < NOTES; i++) {
			if (notes[i] == 0 && noteTime(i) + GOOD_MS < now) {
				notes[i] = 2;
				counts[5]++;
				combo = 0;
				gauge = Math.max(0, gauge - 10);
			}
		}
	}

	/** Rank 5 (S) down to 0 (F) from the share of the best possible score. */
	int rank() {
		int percent = score * 100 / (NOTES * 100);
		return percent >= 95 ? 5 : percent >= 90 ? 4 : percent >= 80 ? 3 : percent >= 70 ? 2 : percent >= 50 ? 1 : 0;
	}

	void endRound() {
		InGameView target = activity;
		missPassedNotes(Long.MAX_VALUE);
		stopRender();
		if (target == null)
			return;
		if (!touched || gauge <= 0) {
			target.finishRound(0, 0, 0, true);
		} else {
			target.finishStage(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], maxCombo, score, rank(),
					ApiClient.getInstance().getMoney(), maxCombo, gauge, 0, 0, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (renderer != null)
			renderer.drawFrame(canvas, this);
		if (resumedAt >= 0)
			postInvalidateDelayed(40);
	}
}
