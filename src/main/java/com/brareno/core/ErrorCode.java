package com.brareno.core;

/**
 * Codes are grouped by range (150-159 currency, 160-169 currency gifts, 2000s mobile, 3000s pay
 * limits), and each code string must be unique for getErrorCode to resolve it.
 */
public enum ErrorCode {
	// 공통
	API_OK("000"),
	API_ERR_AUTH_APP("100"), // 인증 에러 (App)
	API_ERR_AUTH_MEMBER("110"), // 인증 에러 (Member)
	API_ERR_AUTH_ADULT("111"), // 인증 에러 (19 회원로그인 필요)
	API_ERR_AUTH_NEED_PASSWORD("112"), // 인증 에러 (PP+ 비밀번호가 필요 할때
									// 리턴값)
	API_ERR_AUTH_NOT_ADULT("113"), // 인증 에러 (19세이상 구매하지 않음)
	API_ERR_AUTH_REGISTER_REQUIRE("114"), // 로그인 회원등록이 필요함. sns 만 연동한경우 및 sns
										// 토큰이 만료된경우
	API_ERR_AUTH_EXCEED_SSN_LIMIT("115"), // SSN 등록 횟수 초과
	API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE("116"), // sns 연동시 다른회원과 연결되어 있음
										// (계정 합치기로 이동 )

	API_ERR_AUTH_ACCESS_TOKEN("120"), // 인증 에러 (PMPlus에서 발급한 access_token이 요청파라미터에 없음)
	API_ERR_REQUEST_VALIDATION("121"), // 파라미터 유효성 에러
	API_ERR_REGISTER_DUP_ACCOUNT("140"), // 중복된 회원 가입에러

	// 게임 재화 에러 (150 ~ 159)
	API_ERR_REQ_CASH_ACCOUNT_ALEADY_EXISTS("151"), // 재화 - 해당 게임&회원으로 재화정보가
													// 생성되어있습니다.
	API_ERR_REQ_CASH_NOT_EXISTS("152"), // 재화 - 요청한 내역이 없습니다.
	API_ERR_REQ_CASH_ONLY_CASH_AVAILABLE("153"), // 재화 - 요청하는 상품이 재화상품이 아닙니다.
	API_ERR_EXEC_CASH_CHARGE_FAILED("154"), // 재화 - 구매 실패
	API_ERR_REQ_CASH_NOT_ONLY_CASH_AVAILABLE("155"), // 재화 - 요청하는 상품이 재화상품입니다.
	API_ERR_EXEC_CASH_CANCEL_FAILED("156"), // 재화 - 구매 취소 실패
	API_ERR_REQ_CASH_SHORTAGE("157"), // 재화 - 게임 재화가 부족합니다.
	API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT("159"), // 재화 - 등록되지 않은 유저업적입니다.

	// 재화선물 관련 (160 ~ 169)
	API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST("160"), // 재화 - 사용자가 해당 게임을 플레이하지 않아 재화가
												// 생성되어있지 않습니다.
	API_ERR_REQ_CASH_ALEADY_GIVEN_FOR_ACHIEVEMENT("161"), // 재화 - 업적 달성 선물로
															// 이미 받은 유저입니다.
	API_ERR_REQ_CASH_NOT_EXIST_ACHIEVEMENT_GIFT("162"), // 재화 - 요청한 업적과 연관된 선물상품이
														// 존재하지 않습니다.
	API_ERR_EXEC_CASH_ACHIEVEMENT_FAILED("163"), // 재화 - 업적달성 재화처리 오류.
	API_ERR_REQ_CASH_PRICE_LESS_THAN_ZERO("164"), // 재화 - ITEM의 가격이 0 보다 작습니다.


	// Request validation 에러
	API_ERR_REQ_WRONG("200"), // 요청한 파라미터에 에러가 있음.
	API_ERR_REQ_DUP_EMAIL("201"), // 회원가입 요청시 이메일 중복
	API_ERR_REQ_DUP_NICKNAME("202"), // 회원가입 요청시 닉네임 중복
	API_ERR_REQ_SNS_REGISTER("203"), // 회원가입에 필요한값
	API_ERR_REQ_SNS_MAPPING_FRIENDS("204"), // sns 서비스 connect에 필요한 친구정보 매핑 에러

	API_ERR_REQ_DUP_ACHIEVEMENT("211"), // 중복된 업적통계 생성 요청. 업적의 추가생성대신 업적업데이트 필요
	API_ERR_REQ_DISABLED_ACHIEVEMENT("212"), // 업적 통계 생성요청. 해당 업적에 대해 업적
												// 설정이 비활성화 되어있음
	API_ERR_REQ_NON_LOCK_ACHIEVEMENT("213"), // 업적 통계에서 lock 할 수 없는 업적

	// PMPlus 관리자 + 파트너
	API_ERR_PARTNER("250"), // Partner Error
	API_ERR_PARTNER_AUTHORITY("251"), // Partner Error - auth
	API_ERR_ZERO_REMAINED("264"), // zero값 때문에 이후 결과가 없음

	// Mobile Plus
	API_ERR_MOBILE_SERVER("2000"), // mobile Errors from mobile server
	API_ERR_NOT_EXIST_PRODUCT("2001"), // 해당 상품이 존재하지 않음
	API_ERR_ALREADY_HAVE_PRODUCT("2002"), // 이미 보유한 상품
	API_ERR_MOBILE_GAMEAUTH("2003"), // 게임 인증 오류
	API_ERR_MOBILE_PAY("2004"), // 결제 오류
	API_ERR_MOBILE_BUY("2005"), // 구매 인증 오류. 구매정보가 유효하지 않음
	API_ERR_TRANSACTION_NOT_EXIST("2006"), // 거래 ID에 대한 거래내역이 없음
	API_ERR_TRANSACTION_EXPIRED("2007"), // 요청하는 거래 ID의 유효시간이 지남

	// MemberPayInfo and PayLog
	API_ERR_NOT_EXIST_MEMBER_PAY_INFO("3000"), // 회원의 결제정보가 없음
	API_ERR_EXCEED_PAY_AMOUNT_APP("3001"), // App 결제 한도 초과
	API_ERR_EXCEED_PAY_AMOUNT_PG("3002"), // 회원 PG사의 결제 한도 초과
	API_ERR_EXCEED_PAY_AMOUNT_MEMBER("3003"), // 회원 결제 한도 초과

	// Execution Error
	API_ERR_EXEC("300"), // 처리시 에러 발생

	// http request parameter 에러
	API_ERR_REQ_PATH("400"), // 요청한 URL에서 오류. 지정된 요청 URL이 아닐때

	API_ERR_DOWN_SVC("500"),
	// 알수 없는 에러
	API_ERR_UNKNOWN("999");

	/**
	 * Server-side result code string; lookups compare it exactly, so two constants must never
	 * share a value.
	 */
	public String code;

	ErrorCode(String s) {
		this.code = s;
	}

	/**
	 * Maps a server code string back to its constant by linear scan. Unknown or null codes fall
	 * back to API_ERR_EXEC, not API_ERR_UNKNOWN.
	 */
	public static ErrorCode getErrorCode(String code) {
		for (ErrorCode r : ErrorCode.values()) {
			if (r.code.equals(code)) {
				return r;
			}
		}
		// Fallback for codes the enum does not list, so callers never receive null.
		return API_ERR_EXEC;
	}
}
