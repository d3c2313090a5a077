package com.lordatra.dexpack;

public final class ArithmeticUtil {
	public static int remainder(int binaryPair, int size){
		return binaryPair % size;
	}
	
	public static int quotient(int binaryPair, int size){
		return binaryPair / size;
	}
	
	public static int wrapIndex(int index, int size){
		return (index + size - 1) % size;
	}
	
	public static int multiplyAdd(int mapChar, int row, int size ){
		return (mapChar * size) + row;
	}
}
