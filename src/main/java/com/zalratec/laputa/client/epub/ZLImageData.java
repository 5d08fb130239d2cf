package com.zalratec.laputa.client.epub;

//这个接口什么都不需要实现，只是充当一个占位的功能
public interface ZLImageData {
	
}
