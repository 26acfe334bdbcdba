package bxm.cache;

/**
 * cache 기능을 사용할 수 없을 때 발생되는 runtime exception.
 */
public class CacheRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CacheRuntimeException(String message) {
		super(message);
	}
}
