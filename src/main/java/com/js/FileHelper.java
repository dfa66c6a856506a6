/*
 * Static helpers that list, create, delete, move, size, read and write files in app-private
 * storage and on external storage, plus a background recursive copy that reports progress to a
 * WebView page. copyInBackround creates a Handler on the calling thread and starts a
 * FileCopyThread. That thread measures the total with getSize, runs copyWithProgress (which feeds
 * each written chunk to onCopySizeChange) and ends with a finish event. The generate…Event methods
 * set the JavaScript global bufferEventVar and then dispatch a named window event through that
 * Handler, so every WebView call runs on the thread that started the copy.
 */
package com.js;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileHelper {
	public static final String WEB_COPY_EVENT = "finishFileCopyEvent";
	public static final String WEB_COPY_PART_EVENT = "filePartCopyEvent";

	/**
	 * Returns one map per direct child of dir, holding "name" and "isDir" as the string "true" or
	 * "false". The list is empty when dir is not a directory or cannot be listed, and entries come
	 * in whatever order File.list gives.
	 */
	public static List<Map<String, String>> getFileListForDir(String dir) {
		File f = new File(dir);
		List<Map<String, String>> fileNamelist = new ArrayList<Map<String, String>>();

		if (f.isDirectory()) {
			String[] fileNamesArr = f.list();
			if (fileNamesArr == null) {
				return fileNamelist;
			}

			for (String fileName : fileNamesArr) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", fileName);
				File f2 = new File(dir, fileName);
				if (f2.isDirectory()) {
					map.put("isDir", "true");
				} else {
					map.put("isDir", "false");
				}
				fileNamelist.add(map);
			}
		}
		return fileNamelist;
	}

	/**
	 * Returns the external storage root only while its state is MEDIA_MOUNTED, otherwise null.
	 */
	public static String getSdDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			return sdDir.toString();
		}
		return null;
	}

	public static String getRootDir() {
		return "/";
	}

	public static final int WRITE_MODE_APPEND = 1;
	public static final int WRITE_MODE_REWRITE = 2;

	/**
	 * Decodes base64Image and writes the bytes under the external storage root, creating parent
	 * directories first. A leading slash is stripped, so "/pics/a.png" and "pics/a.png" both
	 * become root + "/pics/a.png". Returns false on null data, a root that is not a directory, or
	 * any exception, including a null fileName or malformed base64. In those cases the stream is
	 * closed if it was opened.
	 */
	public static boolean saveBase64Image(String fileName, String base64Image,
			Activity activity) {

		File sdCardDir = Environment.getExternalStorageDirectory();
		if (!sdCardDir.isDirectory()) {
			return false;
		}
		if (base64Image == null)
			return false;

		FileOutputStream fos = null;
		try {
			if (fileName.startsWith("/")) {
				fileName = fileName.substring(1);
			}
			String path = Environment.getExternalStorageDirectory() + "/"
					+ fileName;
			File file = new File(path);
			// path always contains the "/" added above, so lastIndexOf cannot be -1 and dirPath is
			// the parent directory.
			String dirPath = path.substring(0, path.lastIndexOf("/"));

			File dirFile = new File(dirPath);

			dirFile.mkdirs();

			Log.d("FileHelper", "After mkdirs");

			fos = new FileOutputStream(file);

			byte[] imageAsBytes = Base64.decode(base64Image, Base64.DEFAULT);

			Log.d("FileHelper", "Try to write");
			fos.write(imageAsBytes);
			fos.flush();
			fos.close();

			Logging.trace("save success");
		} catch (Exception e) {
			Logging.trace(e.toString());
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException closeError) {
				}
			}
			return false;
		}

		return true;
	}

	/**
	 * new Handler() binds to the current thread's Looper, so this must be called on a Looper
	 * thread such as the UI thread. It returns at once while the copy runs on the new thread.
	 */
	public static void copyInBackround(WebView webView, String sourcePath,
			String destPath) {
		Handler handler = new Handler();

		FileCopyThread copyThread = new FileCopyThread(webView, handler,
				sourcePath, destPath);
		copyThread.start();
	}

	/**
	 * Copies a file, or a directory tree depth-first, creating each destination directory before
	 * its children. It stops at the first failing entry and returns false, leaving what was
	 * already copied in place. A source that is neither a file nor a directory also gives false.
	 * Each written chunk length goes to copyThread; pass null for a copy without progress.
	 */
	public static boolean copyWithProgress(String sourcePath, String destPath,
			FileCopyThread copyThread) {
		try {
			File fFrom = new File(sourcePath);
			if (fFrom.isDirectory()) {
				createDir(destPath);
				String[] FilesList = fFrom.list();
				if (FilesList == null) {
					return false;
				}
				for (int i = 0; i < FilesList.length; i++) {
					if (!copyWithProgress(sourcePath + "/" + FilesList[i],
							destPath + "/" + FilesList[i], copyThread)) {
						return false;
					}
				}
			} else if (fFrom.isFile()) {
				File fTo = new File(destPath);
				if (!fTo.exists())
					fTo.createNewFile();
				try (InputStream in = new FileInputStream(fFrom);
						OutputStream out = new FileOutputStream(fTo)) {
					// The buffer equals MIN_BLOCK_SIZE, so a single full read reaches the progress
					// threshold by itself.
					final int bufSize = 1048576;
					byte[] buf = new byte[bufSize];
					int len;
					// 通过while循环是I/O流不断的读取内容，并写入到输出流fTo中，直至while循环全部读取完毕。
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						if (copyThread != null) {
							copyThread.onCopySizeChange(len);
						}
					}
				}
			} else {
				return false;
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Holds the state of one copy. totalSize is computed once in the constructor, on the calling
	 * thread, before any bytes move.
	 */
	private static class FileCopyThread extends Thread {

		public FileCopyThread(WebView webView, Handler handler,
				String sourcePath, String destPath) {
			this.totalSize = getSize(sourcePath);
			this.handler = handler;
			this.from = sourcePath;
			this.to = destPath;
			this.webView = webView;
		}

		public static final int MIN_BLOCK_SIZE = 1048576;

		private Handler handler = null;
		private WebView webView = null;
		private final long totalSize;
		private String from = null;
		private String to = null;
		private long copiedSize = 0;
		private long buffer = 0;

		/**
		 * Collects chunk lengths in buffer and moves them into copiedSize only once buffer reaches
		 * 1 MiB, then posts a part event. For example, reads of 614400 and 614400 bytes leave
		 * buffer at 1228800 ≥ 1048576, so copiedSize becomes 1228800 and buffer returns to 0.
		 * Bytes still in buffer when the copy ends produce no part event; only the finish event
		 * follows.
		 */
		public void onCopySizeChange(long lenByte) {
			Log.i("lenByte", "" + lenByte);
			buffer += lenByte;
			if (buffer >= MIN_BLOCK_SIZE) {
				copiedSize += buffer;
				buffer = 0;
				// A final snapshot is needed because the Runnable runs later on the handler thread
				// while copiedSize keeps growing here.
				final long copied = copiedSize;

				// generateWebCopyPartEvent posts again to the same handler, so the WebView calls
				// run on a later turn of that thread's queue.
				handler.post(new Runnable() {
					@Override
					public void run() {
						generateWebCopyPartEvent(handler, webView, from, to,
								copied, totalSize);
					}
				});
			}
		}

		@Override
		public void run() {
			// The finish event is sent whether or not the copy succeeded; the boolean result is
			// not passed on.
			copyWithProgress(from, to, this);
			generateWebCopyFinishEvent(handler, webView, from, to);
		}
	}

	/**
	 * mkdirs also creates missing parents; its result is ignored.
	 */
	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void createFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes path recursively by starting an "rm -r" process. The call does not wait for it, so
	 * the file may still exist on return, and failures are ignored. path is its own array element,
	 * so the arguments are not split by a shell.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			String[] cmd = { "rm", "-r", path };
			Runtime run = Runtime.getRuntime();
			try {
				run.exec(cmd);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns renameTo's result; there is no copy-and-delete fallback when the rename fails.
	 */
	public static boolean move(String oldPath, String newPath) {
		File from = new File(oldPath);
		File to = new File(newPath);
		return from.renameTo(to);
	}

	/**
	 * Sums file lengths recursively, so directories count only their contents. A missing path or
	 * unlistable directory counts as 0.
	 */
	public static long getSize(String path) {
		File file = new File(path);
		long size = 0;
		if (file.isDirectory()) {
			String[] FilesList = file.list();
			for (int i = 0; FilesList != null && i < FilesList.length; i++) {
				size += getSize(path + File.separator + FilesList[i]);
			}
		} else {
			size = file.length();
		}
		return size;
	}

	public static boolean isSDMounted() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Writes only to a file that already exists and is not a directory; it never creates one.
	 * isAppend chooses between appending and overwriting. IOExceptions are printed, not thrown.
	 */
	public static void writeFileSD(String filePath, String text,
			boolean isAppend) {
		// SD卡是否存在
		if (!FileHelper.isSDMounted()) {
			Logging.err("sd-card is not mounted");
			return;
		}

		File file = new File(filePath);
		if (!file.exists() || file.isDirectory())
			return;
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(
					new FileWriter(file, isAppend));
			try {
				bufferedWriter.write(text);
				Logging.trace("write file");
			} finally {
				bufferedWriter.close();
			}
			Logging.trace("writing is done");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-joins lines with the platform separator, so non-empty output always ends with one. On
	 * error it returns whatever was read so far, which is empty if the file could not be opened.
	 */
	public static String getTextFromFileSD(String path) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append(System.getProperty("line.separator"));
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Logging.trace(text.toString());
		return text.toString();
	}

	/**
	 * Writes to app-private internal storage through openFileOutput, so filePath is a name inside
	 * the app's files directory. MODE_PRIVATE replaces existing content, while MODE_APPEND adds to
	 * it.
	 */
	public static void writeFile(String filePath, String text, boolean isAppend,
			Activity activity) {
		int mode = Context.MODE_PRIVATE;
		if (isAppend)
			mode = Context.MODE_APPEND;
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(activity.openFileOutput(filePath,
							mode)));
			try {
				bufferedWriter.write(text);
			} finally {
				bufferedWriter.close();
			}
			Logging.trace("write is done");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an app-private file with the same line re-joining as getTextFromFileSD; a missing file
	 * is printed and yields an empty string.
	 */
	public static String readFile(String filePath, Activity activity) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					activity.openFileInput(filePath)));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append(System.getProperty("line.separator"));
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return text.toString();
	}

	public static void generateWebCopyFinishEvent(Handler handler,
			final WebView webView, String from, String to) {
		// Gson encodes from and to as JSON strings, so quotes and backslashes in paths become
		// valid JavaScript string literals.
		final String requestToLoad = "javascript:bufferEventVar=" + "{'from' :" + new Gson().toJson(from)
				+ ",'to' :" + new Gson().toJson(to) + "};";
		Logging.trace("requestToLoad " + requestToLoad);

		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(requestToLoad);
				// The global must be set before dispatching, because page listeners read
				// bufferEventVar. The event name is inserted unquoted, so the page must define a
				// variable with that name.
				webView.loadUrl("javascript:window.dispatchEvent("
						+ WEB_COPY_EVENT + ")");
			}
		});
	}

	public static void generateWebCopyPartEvent(Handler handler,
			final WebView webView, String from, String to, long copiedSize,
			long totalSize) {
		// copied and totalSize are wrapped in quotes, so the page receives them as strings such as
		// '1228800', not as numbers.
		final String requestToLoad = "javascript:bufferEventVar=" + "{'from' :" + new Gson().toJson(from)
				+ ",'to' :" + new Gson().toJson(to) + ",'copied' :'" + copiedSize
				+ "','totalSize' :'" + totalSize + "'};";
		Logging.trace("requestToLoad " + requestToLoad);

		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(requestToLoad);
				webView.loadUrl("javascript:window.dispatchEvent("
						+ WEB_COPY_PART_EVENT + ")");
			}
		});
	}
}
