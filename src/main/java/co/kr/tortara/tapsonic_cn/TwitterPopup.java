/*
 * Popup screen that shows either a login form or a prefilled tweet editor, switched by tweetMode.
 * When the previous screen was the my-page view, creation clears the stored credentials and shows
 * the login form. Otherwise it reads and decrypts the stored id and password and tries to
 * authorise with them, falling back to the login form when a value decrypts to empty or
 * authorisation fails. In tweet mode it builds a score message from the last result held in
 * GameState and GameConfig and places it in the editor. Back goes through openTwitter, which
 * clears the pair entry and finishes with an ok result.
 */
package co.kr.tortara.tapsonic_cn;

import android.app.Application;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import co.kr.tortara.twitter.TwitterClient;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.PairRegistry;
import co.kr.tortara.util.XxteaCipher;

///////////////////////////////////////////////////////////////////////////////////////////////////
// 트위터 팝업창.
//
// 저장된 아이디와 비밀번호로 인증에 성공하면 트윗 화면을, 실패하면 로그인 화면을 보여준다.
///////////////////////////////////////////////////////////////////////////////////////////////////
public class TwitterPopup extends BaseActivity {
    
    // 이벤트 처리기
    private View.OnTouchListener touchListener = new TwitterPopupTouchListener(this);
    /**
     * Both listeners receive this popup, and updateViews attaches them to all four buttons.
     */
    private View.OnClickListener clickListener = new TwitterPopupClickListener(this);
    
    // 트윗 가능 모드
    boolean tweetMode = true;               // 화면전환 플래그
    /**
     * true shows the tweet editor and its buttons and hides the login form, and false does the
     * reverse; tweetText keeps the last message built by fillTweetMessage.
     */
    String tweetText = null;                // 초기 텍스트
    
    // 추가 입력 필터.
    private final InputFilter prefixFilter = new TweetPrefixFilter(this);
    
    // 약칭
    private static String abbreviate(String string) {
        // Strings over 14 characters keep their first 13 plus "...", so a 20-character title
        // becomes 16 characters, while a 14-character one is unchanged.
        return (string.length() > 14 ? String.format("%s...", string.substring(0, 13)) : string);
    }
    
    // 화면 전환
    final void updateViews() {
        // 로그인 컨트롤
        ((ImageView)findViewById(R.id.TwitterLoginImage)).setVisibility(tweetMode ? View.GONE : View.VISIBLE);
        ((EditText)findViewById(R.id.TwitterLoginIDText)).setVisibility(tweetMode ? View.GONE : View.VISIBLE);;
        ((EditText)findViewById(R.id.TwitterLoginPWText)).setVisibility(tweetMode ? View.GONE : View.VISIBLE);;

        // 콤포넌트
        ImageButton button = (ImageButton)findViewById(R.id.TwitterLoginBtn);
        button.setOnClickListener(clickListener);
        button.setOnTouchListener(touchListener);
        // The login and cancel buttons are visible only in login mode, while the tweet and
        // tweet-cancel buttons below are visible only in tweet mode.
        button.setVisibility(tweetMode ? View.GONE : View.VISIBLE);
        
        button = (ImageButton)findViewById(R.id.TwitterCancelBtn);
        button.setOnClickListener(clickListener);
        button.setOnTouchListener(touchListener);
        button.setVisibility(tweetMode ? View.GONE : View.VISIBLE);
        
        // 트윗 컨트롤
        ((ImageView)findViewById(R.id.TwitterMessageBoxImage)).setVisibility(tweetMode ? View.VISIBLE : View.GONE);
        
        // 편집상자
        EditText edit = (EditText)findViewById(R.id.TwitterMessageText);
        // The stock 140-character cap runs first, and prefixFilter then sees only what that cap
        // let through.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140), prefixFilter });    // 140자 제한
        edit.addTextChangedListener(new TweetCounterWatcher(this));
        edit.setVisibility(tweetMode ? View.VISIBLE : View.GONE);
        
        // 콤포넌트
        button = (ImageButton)findViewById(R.id.TwitterTweetBtn);
        button.setOnClickListener(clickListener);
        button.setOnTouchListener(touchListener);
        button.setVisibility(tweetMode ? View.VISIBLE : View.GONE);
        
        button = (ImageButton)findViewById(R.id.TwitterTweetCancelBtn);
        button.setOnClickListener(clickListener);
        button.setOnTouchListener(touchListener);
        button.setVisibility(tweetMode ? View.VISIBLE : View.GONE);
    }
    
    // 트윗 메시지를 구축한다.
    final void fillTweetMessage() {
        String tweet = null;
        
        // The branch is chosen by comparing GameState.lastMessage with the name of a result
        // screen; if neither matches, tweet stays null. Rank comes from GameConfig.judgeOffset: 5
        // is S, 4 A, 3 B, 2 C, 1 D and anything else F. laneCount 4 or 5 prints as is and any
        // other value as 6. difficulty 1 is BASIC, 2 PRO and anything else LEGEND.
        if (GameState.lastMessage == "SingleResultView") {
            // I just scored 점수(rank 등급)[곡명-아티스트/라인수L/난이도] in #TAPSONIC
            tweet = String.format( "I just scored %d(rank %s)[%s-%s/%sL/%s] in #TAPSONIC\r\n",
                                   GameConfig.extraCount,
                                   (GameConfig.judgeOffset == 5 ? "S"
                                     : GameConfig.judgeOffset == 4 ? "A" 
                                     : GameConfig.judgeOffset == 3 ? "B" 
                                     : GameConfig.judgeOffset == 2 ? "C" 
                                     : GameConfig.judgeOffset == 1 ? "D" 
                                     : "F" ),
                                   abbreviate(GameState.engine.trackName),
                                   abbreviate(GameState.engine.artistName),
                                   (GameState.laneCount == 4 ? "4" : GameState.laneCount == 5 ? "5" : "6"),
                                   (GameState.difficulty == 1 ? "BASIC" : GameState.difficulty == 2 ? "PRO": "LEGEND") );
        } else if (GameState.lastMessage == "NonstopResultView") {
            // I just scored 점수(rank 등급)[NONSTOP/라인수L/난이도] in #TAPSONIC
            tweet = String.format( "I just scored %d(rank %s)[NONSTOP/%sL/%s] in #TAPSONIC\r\n",
                                   GameConfig.extraCount,
                                   GameConfig.judgeOffset == 5 ? "S"
                                     : GameConfig.judgeOffset == 4 ? "A" 
                                     : GameConfig.judgeOffset == 3 ? "B" 
                                     : GameConfig.judgeOffset == 2 ? "C" 
                                     : GameConfig.judgeOffset == 1 ? "D" 
                                     : "F",
                                   (GameState.laneCount == 4 ? "4" : GameState.laneCount == 5 ? "5" : "6"),
                                   (GameState.difficulty == 1 ? "BASIC" : GameState.difficulty == 2 ? "PRO": "LEGEND") );
        };
        
        // 설정
        EditText edit = (EditText)findViewById(R.id.TwitterMessageText);
        tweetText = tweet;
        
        edit.setText(tweetText);
        // The cursor goes after the last character, so typing appends to the generated message.
        edit.setSelection(tweetText.length(), tweetText.length());
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the popup through openTwitter instead of the default finish, so the ok
        // result and the pair cleanup happen on this path too.
        openTwitter();
    }
    
    final void openTwitter() {
        // The OpenTwitter pair entry is removed before finishing, and the result is set to ok
        // whether or not a tweet was sent.
        PairRegistry.removeByName("OpenTwitter");
        IntentManager.getInstance().setResultOk(this);
        IntentManager.getInstance().finishWithFade(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // launchMode is set before super.onCreate, so BaseActivity.onCreate already sees the value
        // 1.
        launchMode = 1;
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_popup);
        
        // 마이페이지로 부터 호출되었을 때는 설정을 클리어하고 무조건 로그인창 출력
        if(GameState.lastMessage == "MyPageView") {
            // Coming from the my-page screen, both stored values are overwritten with empty
            // strings and the login form is shown without any attempt to authorise.
            AppSettings.getInstance().setTwitterId(getApplication(), "");
            AppSettings.getInstance().setTwitterPw(getApplication(), "");
            tweetMode = false;
            
            updateViews();
        } else {
            // 값이 설정되어 있는지 검사. 복호화 결과가 비어 있으면 null.
            AppSettings.getInstance();
            final Application context = getApplication();
            String id;
            // A missing or empty stored id gives "" rather than null, so authorisation is still
            // attempted; a stored value is Base64-decoded and then decrypted with XxteaCipher.
            if (AppPrefs.getInstance().getStringOrDefault(context, "TwitterID", "").length() > 0) {
                id = new String( new XxteaCipher().decrypt(Base64.decode(AppPrefs.getInstance().getString2(context, "TwitterID"), Base64.DEFAULT), "RebuildingOfTheS".getBytes()) );
                if (id.length() <= 0) {
                    id = null;
                }
            } else {
                id = "";
            }
            
            // 값이 설정되어 있는지 검사. 복호화 결과가 비어 있으면 null.
            AppSettings.getInstance();
            final Application pwContext = getApplication();
            String pw = null;
            // The password follows the same rules: "" when nothing is stored, null when decryption
            // yields an empty string, and the decrypted text otherwise.
            if (AppPrefs.getInstance().getStringOrDefault(pwContext, "TwitterPW", "").length() > 0) {
                String decrypted = new String( new XxteaCipher().decrypt(Base64.decode(AppPrefs.getInstance().getString2(pwContext, "TwitterPW"), Base64.DEFAULT), "RebuildingOfTheS".getBytes()) );
                if (decrypted.length() > 0) {
                    pw = decrypted;
                }
            } else {
                pw = "";
            }
            
            // 아이디와 비밀번호로 인증을 시도해본다. 실패하면 로그인창 출력.
            if( id == null || pw == null || ! TwitterClient.authorize(id, pw) ) {
                // Short-circuit evaluation calls authorize only when both values are non-null; a
                // null value or a failed authorisation switches to the login form.
                tweetMode = false;
            };
            
            // 콘트롤을 갱신
            updateViews();
            
            // The message is built only in tweet mode, after updateViews has shown the editor it
            // writes into.
            if (tweetMode) {
                fillTweetMessage();
            };
        }
    }

    protected void onPause()
    {
       super.onPause();
       
    }

    protected void onResume() 
    {
       super.onResume();
    }

    protected void onDestroy() 
    {
       super.onDestroy();
    }
}
