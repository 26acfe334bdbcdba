package bxm.cache;

/**
 * 캐시 기능 관련 constant를 저장하기위한 변수이다.
 * 
 */
public class BxmCacheConstants {

	/**
	 * 테이블의 전체 데이터를 조회하는 기본 쿼리 구문
	 */
	public static final String BASIC_QUERY = "SELECT * FROM ";	
}
