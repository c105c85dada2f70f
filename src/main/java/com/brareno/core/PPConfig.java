package com.brareno.core;

import android.content.res.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <b> 통합SDK 환경설정 </b>
 */
public final class PPConfig {
	// web api 기본 값 (필수값)
	public final long appId;
	public final String appKey;
	public final String appSecret;
	public final ApiServer targetServer;
	public final Country targetCountry;

	// Optional configuration
	public final OptionalConfig optionalConfig;

	Map<String, String> map;

	/**
	 * A null option set is replaced by defaults; otherwise it is copied, so later changes to the
	 * caller's object do not reach this config.
	 */
	public PPConfig(long appId, String appKey, String appSecret, ApiServer target, Country country, OptionalConfig nullableOpt) {
		this.appId = appId;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.targetServer = target;
		this.targetCountry = country;
		if (nullableOpt == null) {
			this.optionalConfig = new OptionalConfig();
		} else {
			this.optionalConfig = nullableOpt.clone();
		}
		// Must run after appId, appKey and appSecret are assigned, because the map reads them.
		buildMap();
	}

	/**
	 * <b> 접속할 API 서버 </b>
	 */
	public enum ApiServer {
		/**
		 * <b> QA  <b>
		 */
		QA
		/**
		 * <b> Production :국내 </b>
		 */
		, REAL
		/**
		 * <b> Production :해외 </b>
		 */
		, REAL_GLOBAL
	}
	
	/**
	 * <b> PPlus가 서비스하는 국가</b>
	 */
	public enum Country {
		/**
		 * Each country carries the currency code used for it; CHN and GLOBAL both use USD.
		 */
		KOR("KRW"),					
		JPN("JPY"),
		CHN("USD"),
		GLOBAL("USD");
		
		public final String currency;
		
		private Country(String currency) {
			this.currency = currency;
		}
	}
	/**
	 * <b> 선호 화면 방향 </b>
	 *
	 * <br>
	 */
	public enum ScreenOrientation {
		/**
		 * 결정되지 않음
		 */
		UNDEFINED(Configuration.ORIENTATION_UNDEFINED)
		/**
		 * 세로
		 */
		, PORTRAIT(Configuration.ORIENTATION_PORTRAIT)
		/**
		 * 가로
		 */
		, LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);


		public final int configOrientation;

		private ScreenOrientation(int configOrientation) {
			this.configOrientation = configOrientation;
		}
	}

	public enum PG {
		MOBILI,
		/**
		 * <b> CyberPay </b>
		 */
		CYBERPAY,
		/**
		 * <b> Paygate </b>
		 */		
		PAYGATE,
		/**
		 * <b> Mop </b>
		 */		
		MOP,
		TENPAY
		;
	}
	
	public static class OptionalConfig implements Cloneable {

		public ScreenOrientation screenOrientation;

		public boolean isStandalone;
		
		// 기본적으로는 페이게이트를 사용.
		public PG pg;

		/**
		 * 로그 단계를 설정
		 */
		public LogLevel logLevel;
		
		/**
		 * Defaults: landscape, not standalone, Paygate as PG, and WARN logging.
		 */
		public OptionalConfig() {
			screenOrientation = ScreenOrientation.LANDSCAPE;
			isStandalone = false;
			pg = PG.PAYGATE;
			logLevel = LogLevel.WARN;
		}

		@Override
		public final OptionalConfig clone() {
			PPConfig.OptionalConfig configOpt = new PPConfig.OptionalConfig();
			configOpt.screenOrientation = this.screenOrientation;
			configOpt.isStandalone = this.isStandalone;
			configOpt.pg = this.pg;
			configOpt.logLevel = this.logLevel;
			return configOpt;

		}
	}

	private void buildMap() {
		map = new HashMap<String, String>();
		map.put("app_id", Long.toString(appId));
		map.put("app_key", appKey);
		map.put("app_secret", appSecret);
		// Wrapped read-only so toMap callers cannot change the credentials map.
		map = Collections.unmodifiableMap(map);
	}

	public final Map<String, String> toMap() {
		return map;
	}
}
