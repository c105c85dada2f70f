package co.kr.tortara.bugs;

/**
 * An in-game item entry (element type of ApiClient's in-game list).
 */
public class BugsInGame {
}
