package co.kr.tortara.facebook;

/**
 * 페이스북 세션 요청 결과를 받기 위한 리스너
 */
public abstract class AbstractSessionListener implements com.b.a.g.a_2
{
}
