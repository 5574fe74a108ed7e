/*
 * Uploads a local image as Base64 text inside MSG_UPLOAD_PHOTO_REQ, tagged with a type constant
 * and optionally an object ID. The file is read only when getRequestData runs, and its encoding is
 * also kept in fileContent. A missing or unreadable file leaves the file content empty or partial
 * rather than failing.
 */
package me.garsavio.model.network.weboperations;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.cyutil.digest.Base64;

public class MatUploadImageOperation extends MatOperation {

	/**
	 * The type values sent as "type": 1, 2 and 3.
	 */
	public static final int USER_PHOTO = 1;
	public static final int OBJECT_PHOTO = 2;
	public static final int COMMON_IMAGE = 3;
	
	/**
	 * Sent nested under "info", so the object ID goes out as {"objectID": n}.
	 */
	public static class Info extends JSONableObject {
		@JSONDict(key = "objectID")
		public int objectID;

		public Info(int objectID) {
			this.objectID = objectID;
		}
	}
	
	/**
	 * 3072 is a multiple of 3, so each full chunk encodes with no Base64 padding, and chunk
	 * encodings join into one valid string as long as each read fills the buffer.
	 */
	private static int BUFFER_SIZE = 3*1024;
	public  int type;
	public  String fileName;
	public  int objectID;
	public  String fileContent = "";

	public MatUploadImageOperation(int type, String fileName,
			WebOperationCallback callback) {
		// -1 marks no object, which leaves out the info key.
		this(type,fileName,-1, callback);
	}

	public MatUploadImageOperation(int type, String fileName, int objectID, WebOperationCallback callback) {
		super(callback);
		this.type = type;
		this.fileName = fileName;
		this.objectID = objectID;
	}

	@Override
	protected String getRequestData() {
		fileContent = getFileContent();
		Object[] datas = null;
		// Any negative objectID is treated as no object.
		if (objectID < 0) {
			datas = new Object[] { "type", type, "file", fileContent };
		} else {
			datas = new Object[] { "type", type, "info", new Info(objectID), "file", fileContent };
		}
		return format2MatJsonString("MSG_UPLOAD_PHOTO_REQ", datas);
	}
	
	// Reads the file in chunks and returns the Base64 of its content; on a read error returns what was read so far
	private String getFileContent() {
		StringBuilder sb = new StringBuilder();
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(this.fileName);
			byte[] input = new byte[BUFFER_SIZE];
			int len;
			while ((len = inStream.read(input)) != -1) {
				// The last partial chunk is trimmed with Arrays.copyOf: a 7000-byte file reads
				// 3072, 3072 and then 856 bytes, and only those 856 are encoded.
				sb.append(Base64.encode(len == input.length ? input : Arrays.copyOf(input, len)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(inStream != null)
					inStream.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
}
