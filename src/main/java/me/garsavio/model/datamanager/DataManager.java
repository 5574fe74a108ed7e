/*
 * Base for managers that keep one value of type T in a named data file and fetch a fresh copy from
 * the server. Subclasses supply the file name and the two string conversions. getLocalData and
 * loadLocalData read the whole file and convert it to T, while setLocalData and saveToFile convert
 * T to text and overwrite the file. Subclasses implement getRemoteData and may send through the
 * one scheduler that getScheduler shares across all of them.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.model.network.WebOperationScheduler;

public abstract class DataManager<T> {
	
	public interface OnGetRemoteDataListener {
		
		/** 
		 * 
		 * onGetRemoteDataFinish 回调
		 * 
		 * @param data 获取到的T类型数据
		 * @param exception 获取到的异常，若成功则为空
		 */
		public void onGetRemoteDataFinish(Object data, Exception exception);
	}
	
	/**
	 * Static, so every subclass shares one scheduler, created with the context of whichever caller
	 * asks first.
	 */
	private static WebOperationScheduler sScheduler = null;

	protected WebOperationScheduler getScheduler(Context context) {
		if (sScheduler == null) {
			sScheduler = new WebOperationScheduler(context);
		}
		return sScheduler;
	}

	protected abstract String getDataFileName();

	public T getLocalData() {
		T data = loadLocalData();
		return data;
	}
	
	public void setLocalData(T data) {
		saveToFile(data);
	}
	/**
	 * Reads available() bytes with a single read call and decodes them with the platform default
	 * charset. It returns null when the file cannot be opened or read, so localDataFromString must
	 * accept null.
	 */
	private String readDataFile() {
		String myData = null;
		FileInputStream fis = null;
		try {
			Log.e(this.getClass().getName(), getDataFileName());
			File readFile = FileUtils.getDataFile(getDataFileName());
			fis = new FileInputStream(readFile);
			int size = fis.available();
			byte[] buffer = new byte[size];
			fis.read(buffer);
			myData = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return myData;
	}

	public T loadLocalData() {
		String myData = readDataFile();
		return localDataFromString(myData);
	}

	protected void saveToFile(T data) {
		FileOutputStream fos = null;
		try {
			File file = FileUtils.getDataFile(getDataFileName());
			// Opening the stream truncates the file, so each save replaces the earlier contents,
			// even when nothing is written after it.
			fos = new FileOutputStream(file);
			String s = localDataToString(data);
			// Data with no text form, such as a null nickname, leaves the file empty.
			if (s != null) {
				// Encodes with the default charset, matching the decoding in readDataFile.
				fos.write(s.getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 
	 * localDataFromString 把字符串转换成对应T类型的数据
	 * 
	 * @param localString 需要转换的字符串
	 * @return T类型的数据
	 */
	protected abstract T localDataFromString(String localString);
	
	/**
	 * 
	 * localDataToString 把对应T类型的数据转换成字符串
	 * 
	 * @param t T类型的数据
	 * @return 返回的字符串
	 */
	protected abstract String localDataToString(T t);
	
	/**
	 * 
	 * getRemoteData 获取远程数据
	 * 
	 * @param context 上下文
	 * @param listener 获取远程数据成功的回调
	 */
	public abstract void getRemoteData(Context context, final OnGetRemoteDataListener listener);
}
