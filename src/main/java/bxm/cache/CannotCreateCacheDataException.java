package bxm.cache;

/**
 * cache 데이터 구성중 오류시 발생되는 exception.
 * 
 */
public class CannotCreateCacheDataException extends Exception {

	/**
	 * A fixed value keeps the serialized form compatible while the class fields stay unchanged.
	 */
	private static final long serialVersionUID = -5051883996812346367L;
	
	/**
	 * @see Exception#Exception(String, Throwable)
	 */
	public CannotCreateCacheDataException(String message, Throwable cause) {
		super(message, cause);
	}
	

	/**
	 * @see Exception#Exception(String)
	 */
	public CannotCreateCacheDataException(String message) {
		super(message);
	}
}
