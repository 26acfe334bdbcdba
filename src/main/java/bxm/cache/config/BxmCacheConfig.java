/*
 * One row of the BXM_CACHE table, filled column by column in BxmLoadCacheConfig.loadConfig and
 * stored in that class's map under cacheName; each field's trailing note names its source column.
 */
package bxm.cache.config;

public class BxmCacheConfig {
	
	/**
	 * Key in BxmLoadCacheConfig's config map, so two rows with the same name leave only the later
	 * one there.
	 */
	private String cacheName;	// CACHE_NM
	private String tableName;	// TABLE_NM
	private String bxmAppId;	// BXM_APP_ID
	private String dtoNm;		// DTO_NM
	/**
	 * XML fragment that getEhcacheConfiguration appends unchanged into the generated cache
	 * configuration; when null, the row adds nothing to that XML.
	 */
	private String cacheConfig;	// CACHE_CONFIG
	private String selectCndt;	// SELECT_CNDT
	private String initLoadYn;	// INIT_LOAD_YN
	/**
	 * loadConfig only reads rows where USE_YN = 'Y', so instances built there always hold "Y"
	 * here.
	 */
	private String useYn;		// USE_YN
	
	
	public String getCacheName() {
		return cacheName;
	}
	
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getBxmAppId() {
		return bxmAppId;
	}
	
	public void setBxmAppId(String bxmAppId) {
		this.bxmAppId = bxmAppId;
	}	
	
	public String getDtoNm() {
		return dtoNm;
	}
	
	public void setDtoNm(String dtoNm) {
		this.dtoNm = dtoNm;
	}
	
	public String getCacheConfig() {
		return cacheConfig;
	}
	
	public void setCacheConfig(String cacheConfig) {
		this.cacheConfig = cacheConfig;
	}
	
	public String getSelectCndt() {
		return selectCndt;
	}
	
	public void setSelectCndt(String selectCndt) {
		this.selectCndt = selectCndt;
	}
	
	public String getInitLoadYn() {
		return initLoadYn;
	}
	
	public void setInitLoadYn(String initLoadYn) {
		this.initLoadYn = initLoadYn;
	}
	
	public String getUseYn() {
		return useYn;
	}
	
	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}
		
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BxmCacheConfig [cacheName=");
		builder.append(cacheName);
		builder.append(", tableName=");
		builder.append(tableName);
		builder.append(", bxmAppId=");
		builder.append(bxmAppId);
		builder.append(", dtoNm=");
		builder.append(dtoNm);
		// The cacheConfig value is printed under the label envVal.
		builder.append(", envVal=");
		builder.append(cacheConfig);
		builder.append(", selectCndt=");
		builder.append(selectCndt);
		builder.append(", initLoadYn=");
		builder.append(initLoadYn);
		builder.append(", useYn=");
		builder.append(useYn);
		builder.append("]");
		return builder.toString();
	}	
}
