package bxm.cache.mbean;

/**
 * BXM CACHE 프레임워크 MBean 인터페이스
 * <p>
 * <b>주요기능</b>
 * <ul>
 * <li>MBean  interface </li>
 * 	<ul>
 * 	<li>reload 캐쉬 리로드  </li>
 * 	<li>clear  캐쉬 클리어  </li>
 *  <li>countNumberOfLoads  조회 </li>
 * 	</ul>
 * </ul>
 */
public interface BxmCacheMBean {
	/**
	 * 캐쉬 리로드
	 * @param cacheNames 캐쉬명
	 */
	public void reload(String[] cacheNames);
	
	/**
	 * 캐쉬 삭제
	 * @param cacheNames 캐쉬명
	 */
	public void clear(String[] cacheNames);
	
	
	/**
	 * 캐시 로드된 수를 조회
	 * @param cacheNm 캐시명
	 * @return 로드파일 갯수
	 */
	public int countNumberOfLoads(String cacheNm) throws Exception;

}
