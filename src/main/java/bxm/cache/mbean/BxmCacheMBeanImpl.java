package bxm.cache.mbean;

import bxm.cache.manager.BxmCacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BXM CACHE 프레임워크 MBean 구현클래스
 * <p>
 * <b>주요기능</b>
 * <ul>
 * <li>MBean  구현클래스 </li>
 * 	<ul>
 * 	<li>reload 캐쉬 리로드  </li>
 * 	<li>clear  캐쉬 클리어  </li>
 *  <li>countNumberOfLoads  조회 </li>
 * 	</ul>
 * </ul>
 */
public class BxmCacheMBeanImpl implements BxmCacheMBean {
	private static final Logger logger = LoggerFactory.getLogger(BxmCacheMBeanImpl.class);	
	
	/* (non-Javadoc)
	 * @see bxm.cache.mbean.BxmCacheMBean#reload(java.lang.String[])
	 */
	@Override
	public void reload(String[] cacheNames) {
		// Reload is a remove followed by a load of the same cache names, in that order. Nothing
		// here makes the pair atomic.
		BxmCacheManager.remove(cacheNames);
		BxmCacheManager.load(cacheNames);
	}

	/* (non-Javadoc)
	 * @see bxm.cache.mbean.BxmCacheMBean#clear(java.lang.String[])
	 */
	@Override
	public void clear(String[] cacheNames) {
		// Clear only removes. Unlike reload, it does not call load afterwards.
		BxmCacheManager.remove(cacheNames);
	}
	
	/* (non-Javadoc)
	 * @see bxm.cache.mbean.BxmCacheMBean#countNumberOfLoads(java.lang.String)
	 */
	@Override
	public int countNumberOfLoads(String cacheNm) throws Exception {
		return BxmCacheManager.countNumberOfLoads(cacheNm);
	}

}
