/*
 * Describes a cache server endpoint by cache name, connection URL and connection context. All
 * three fields start null and are set through setters. equals and hashCode both cover exactly
 * these three fields and treat null as a normal value, so instances work as keys in hash-based
 * collections. A field should not be changed while the instance sits in such a collection, because
 * its hash would change.
 */
package bxm.cache.manager;

/**
 * 캐시 서버 정보 체크 관련 정보
 */
public class BxmCacheServerInfo {
    
    private String cacheName;
    
    private String connUrl;
    
    private String connContext;
    
    /**
     * Leaves all three fields null, so an unfilled instance equals any other unfilled one.
     */
    public BxmCacheServerInfo(){
        
    }
    
    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }


    public String getConnUrl() {
        return connUrl;
    }


    public void setConnUrl(String connUrl) {
        this.connUrl = connUrl;
    }

    public String getConnContext() {
        return connContext;
    }

    public void setConnContext(String connContext) {
        this.connContext = connContext;
    }
    
    
    /** 
     * hashCode 생성 
     * @return hashCode 값
     */
    @Override
    public int hashCode() {
        // Folds the fields in with the usual multiplier 31, counting null as 0. With all fields
        // null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((connContext == null) ? 0 : connContext.hashCode());
        result = prime * result + ((connUrl == null) ? 0 : connUrl.hashCode());
        result = prime * result
                + ((cacheName == null) ? 0 : cacheName.hashCode());
        return result;
    }

    /** 
     * 해당 객체 동일성 확인 
     * @param obj 비교되는 객체
     * @return true/false
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance is never equal to a plain one.
        if (getClass() != obj.getClass())
            return false;
        BxmCacheServerInfo other = (BxmCacheServerInfo) obj;
        // Two nulls count as equal; a null and a non-null value do not.
        if (connContext == null) {
            if (other.connContext != null)
                return false;
        } else if (!connContext.equals(other.connContext))
            return false;
        if (connUrl == null) {
            if (other.connUrl != null)
                return false;
        } else if (!connUrl.equals(other.connUrl))
            return false;
        if (cacheName == null) {
            if (other.cacheName != null)
                return false;
        } else if (!cacheName.equals(other.cacheName))
            return false;
        return true;
    }

    /** 
     * 프로퍼티값 출력
     */
    @Override
    public String toString() {
        // For cacheName "C" and other fields unset, this gives "BxmCacheServerInfo [cacheName=C,
        // connUrl=null, connContext=null]".
        return "BxmCacheServerInfo [cacheName=" + cacheName
                + ", connUrl=" + connUrl + ", connContext=" + connContext + "]";
    }
    
    /** 
     * 프로퍼티값 출력
     * @param forcePass 강제
     * @return 프로퍼티값
     */
    public String toString(boolean forcePass) {
        // The flag is not read, so the output is the same as toString().
        return "BxmCacheServerInfo [cacheName=" + cacheName
                + ", connUrl=" + connUrl + ", connContext=" + connContext + "]";
    }

    
}
