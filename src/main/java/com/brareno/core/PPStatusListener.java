package com.brareno.core;

import com.brareno.core.model.Member;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.SnsService;

/**
 * <b> 상태 변화 리스너 </b>
 *
 */
public interface PPStatusListener {
	/**
	 * <b> 로그아웃 되었을때 호출 </b>
	 */
	void onLogout();

	/**
	 * <b> 해당 유저의 정보가 바뀌었을때 호출 (profile, memo, sns연동, 게임 업적 등)</b>
	 * @param me 유저 정보
	 */
	void onMemberInfoChanged(Member me);

	/**
	 * <b> SnsService의 상태가 변화했을때 호출</b>
	 * <br><br>
	 * @param type : 변화한 SNS 서비스
	 * @param established : true=SNS 서비스 연결, false=SNS 서비스 해제
	 */
	void onSnsConnectStatusChanged(SnsService type, boolean established);

	/**
	 * Called after the member sent (delta 1) or denied (delta 0) a friend request.
	 */
	default void onFriendRequestChanged(int delta) {
	}

	/**
	 * Called when a score was posted, before the caller's callback.
	 */
	default void onScoreChanged(ScorePostParam param, ScorePostResult result) {
	}
}
