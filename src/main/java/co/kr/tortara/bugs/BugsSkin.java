package co.kr.tortara.bugs;

/**
 * A downloadable skin entry (element type of ApiClient's skin list).
 */
public class BugsSkin {
}
