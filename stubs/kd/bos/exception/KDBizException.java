// Stand-in for the host platform.
package kd.bos.exception;
public class KDBizException extends RuntimeException {
	public KDBizException(String msg) { super(msg); }
}
