/*
 * Holds one customer row (number, name and id) as a cache value. It must be Serializable to
 * satisfy BxmCache's bound, so it reaches that through IOmmObject.
 */
package bxm.cache.impl.dto;

import bxm.omm.root.IOmmObject;

/**
 * 고객 정보 caching 처리를 위한  dto
 */
public class SmpCusMstDto  implements IOmmObject {

	private static final long serialVersionUID = 3848511272110272754L;

	/** 고객번호 **/
	String cusNo;
	/** 고객명 **/
	String cusNm;
	/** 고객_ID **/
	String cusId;
	

	public String getCusNo() {
		return cusNo;
	}

	public void setCusNo(String cusNo) {
		this.cusNo = cusNo;
	}

	public String getCusNm() {
		return cusNm;
	}

	public void setCusNm(String cusNm) {
		this.cusNm = cusNm;
	}

	public String getCusId() {
		return cusId;
	}

	public void setCusId(String cusId) {
		this.cusId = cusId;
	}

	@Override
	public String toString() {
		// With cusNo "001" and the other fields unset, this yields "SmpCusMstDto [cusNo=001,
		// cusNm=null, cusId=null]".
		StringBuilder builder = new StringBuilder();
		builder.append("SmpCusMstDto [cusNo=");
		builder.append(cusNo);
		builder.append(", cusNm=");
		builder.append(cusNm);
		builder.append(", cusId=");
		builder.append(cusId);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Keyed access is inert: set ignores its arguments and get returns null for any key. The
	 * fields are reachable only through the typed accessors.
	 */
	@Override
	public void set(String key, Object value) {
	}

	public Object get(String key) {
		return null;
	}

}
