package co.kr.tortara.ingame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import co.kr.tortara.tapsonic_cn.GameState;

/**
 * Stand-in for the native engine's OpenGL renderer: draws the round of a GameView plainly on a
 * Canvas (lanes, falling notes, judgement line, gauge and score).
 */
public class GLRenderer {
	private static final long FALL_MS = 1500;
	private final Paint paint = new Paint();

	public GLRenderer() {
		paint.setTextSize(24);
	}

	void drawFrame(Canvas canvas, GameView view) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int lanes = Math.max(1, GameState.laneCount);
		int lineY = height * 7 / 8;
		canvas.drawColor(Color.rgb(16, 16, 48));
		paint.setColor(Color.rgb(80, 80, 140));
		for (int lane = 1; lane < lanes; lane++)
			canvas.drawLine(width * lane / lanes, 0, width * lane / lanes, height, paint);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, lineY - 2, width, lineY + 2, paint);
		long now = view.roundTime();
		paint.setColor(Color.rgb(255, 200, 40));
		for (int i = 0; i < GameView.NOTES; i++) {
			long untilHit = GameView.noteTime(i) - now;
			if (view.notes[i] != 0 || untilHit > FALL_MS || untilHit < -GameView.GOOD_MS)
				continue;
			int lane = i % lanes;
			float y = lineY - lineY * untilHit / (float) FALL_MS;
			canvas.drawRect(width * lane / lanes + 4, y - 8, width * (lane + 1) / lanes - 4, y + 8, paint);
		}
		paint.setColor(Color.rgb(60, 220, 90));
		canvas.drawRect(0, 0, width * view.gauge / 100, 10, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText("SCORE " + view.score + "  COMBO " + view.combo, 10, 40, paint);
	}
}
