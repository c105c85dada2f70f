/*
 * Turns a category index into its translated name, button image path, list JSON and HTML layout
 * path. Position i of the Category enum and of each string array describes the same category, so
 * all four must keep the same order and length.
 */
package co.kr.tortara.tapsonic_cn;

import org.json.JSONException;
import co.kr.tortara.tapsonic_cn.music.MusicListBuilder;

public final class CategoryHelper {

    /**
     * getCategoryCount counts enum constants, so a new category needs a matching entry at the same
     * position here, in the name keys and in the layouts.
     */
    private static final String[] CATEGORY_IDS =
            { "recommend", "pop", "favorite", "poppop", "classic", "game" };
    private static final String[] categoryNameKeys = { "CATEGORY_NAME_RECOMMEND",
            "CATEGORY_NAME_POPULAR", "CATEGORY_MY_FAVOR_MUSIC", "CATEGORY_POP",
            "CATEGORY_CLASSIC", "CATEGORY_GAME_MUSIC" };

    private static final String[] layoutNames = { "music_list_recommand", "music_list_chart",
            "music_list_my", "music_list_pop_k", "music_list_classic", "music_list_game" };

    public enum Category {
        recommend,
        popularChart,
        myFavorite,
        pop,
        classic,
        challenge
    }

    public static int getCategoryCount() {
        return Category.values().length;
    }

    public static String getCategoryName(int index) {
        String name = categoryNameKeys[index];
        try {
            // The key is translated through the shared cipher strings; on JSONException the
            // untranslated key itself is returned.
            name = AppSettings.getInstance().cipher.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Example: index 5 focused at difficulty 1 gives drawable/btn_game_basic_pr and unfocused
     * gives drawable/btn_game_nm; a difficulty outside 1 to 3 leaves the name empty, as in
     * drawable/btn_game__pr.
     */
    public static  String getButtonImagePath(int index, boolean focused) {
        String path = "drawable/btn_" + CATEGORY_IDS[index] + "_";
        if(focused) {
            path += GameState.DifficultyLabel.getDifficultyName() + "_pr";
        } else {
            path += "nm";
        }
        return path;
    }

    public static String getCategoryLabel(MusicListBuilder itemList, int index) {
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException; the last three categories
        // all use buildCategoryJson, each with its own song category.
        Category category = Category.values()[index];
        String label = "";
        switch (category) {
            case recommend:
                label = itemList.buildHomeJson();
                break;
            case popularChart:
                label = itemList.buildFreeJson();
                break;
            case myFavorite:
                label = itemList.buildFavoriteJson();
                break;
            case pop:
                label = itemList.buildCategoryJson(MusicListBuilder.SongCategory.pop);
                break;
            case classic:
                label = itemList.buildCategoryJson(MusicListBuilder.SongCategory.classic);
                break;
            case challenge:
                label = itemList.buildCategoryJson(MusicListBuilder.SongCategory.challenge);
                break;
        }
        return label;
    }

    public static String getLayoutPath(int index) {
        // Example: index 3 gives layout/music_list_pop_k.html.
        String fileName = layoutNames[index] + ".html";
        return "layout/" + fileName;
    }
}
