package com.zalratec.laputa.manager.memory;

/** 
 * Class providing with Memory Management <br>
 *  
 */
public final class MemoryManager{

	/**
	 * Static helpers only, so the class is never instantiated.
	 */
	private MemoryManager(){}
	
	/** Memory release method for a boolean[] 
	 * @return true if success, false otherwise
	 */
	public static boolean release(boolean[] tab){
		// Any non-zero native result counts as success and 0 as failure. The first call here also
		// loads the native library through MemoryManagerLib.
		return MemoryManagerLib.ReleaseBooleanArray(tab)!=0;
	}
	
	/** Memory release method for a byte[] 
	 * @return true if success, false otherwise
	 */
	public static boolean release(byte[] tab){
		return MemoryManagerLib.ReleaseByteArray(tab)!=0;
	}	
	
	/** Memory release method for a char[]
	 * @return true if success, false otherwise
	 */
	public static boolean release(char[] tab){
		return MemoryManagerLib.ReleaseCharArray(tab)!=0;
	}	
	

	/** Memory release method for a int[] 
	 * @return true if success, false otherwise
	 */
	public static boolean release(int[] tab){
		return MemoryManagerLib.ReleaseIntArray(tab)!=0;
	}	

	/** Memory release method for a float[] 
	 * @return true if success, false otherwise
	 */
	public static boolean release(float[] tab){
		return MemoryManagerLib.ReleaseFloatArray(tab)!=0;
	}	

	/** Memory release method for a double[] 
	 * @return true if success, false otherwise
	 */
	public static boolean release(double[] tab){
		return MemoryManagerLib.ReleaseDoubleArray(tab)!=0;
	}	
}
