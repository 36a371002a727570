package bluetooth3;

/*
 * This interface is to be implemented by a class which receives data
 */
public interface DataCallback {
	/*
	 * This method will be called when data is received
	 * 
	 * @param data				Byte data received
	 * @param error				Error code
	 */
	public void onData(byte[] data, int error);
}
