package com.zalratec.laputa.manager.memory;

/** 
 * Class containing native library calls<br>
 * MAKE SURE TO HAVE THE SHARED LIBRARY IN YOUR PROJECT /lib/ DIRECTORY.
 */
final class MemoryManagerLib{

	/** Memory release method for a boolean[] 
	 * @return non-zero if success, 0 otherwise
	 */
	static native int ReleaseBooleanArray(boolean[] tab);

	/** Memory release method for a byte[] 
	 * @return non-zero if success, 0 otherwise
	 */	
	static native int ReleaseByteArray(byte[] tab);
	
	/** Memory release method for a char[] 
	 * @return non-zero if success, 0 otherwise
	 */	
	static native int ReleaseCharArray(char[] tab);
	
	/** Memory release method for a int[] 
	 * @return non-zero if success, 0 otherwise
	 */		
	static native int ReleaseIntArray(int[] tab);
	
	/** Memory release method for a float[] 
	 * @return non-zero if success, 0 otherwise
	 */		
	static native int ReleaseFloatArray(float[] tab);
	
	/** Memory release method for a double[] 
	 * @return non-zero if success, 0 otherwise
	 */		
	static native int ReleaseDoubleArray(double[] tab);	
	
	static {
		// Runs once, on first use of the class. On Android this loads libMemoryManager.so; if it
		// is absent, class initialisation fails and every release call fails with it.
		System.loadLibrary("MemoryManager");
	}	
		
	/**
	 * Holds only native entry points, so it is never instantiated.
	 */
	private MemoryManagerLib(){}
}
