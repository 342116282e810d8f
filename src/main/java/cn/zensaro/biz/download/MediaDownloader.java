/*
 * Downloads the media attached to a chat message (thumbnails, original images, voice clips and
 * files) into directories keyed by media root, current user, target type, target id and app key,
 * then reports the outcome through a DownloadCompletionCallback. Each public download method first
 * calls checkDownloadable, which checks login, rejects a null message and answers at once with an
 * existing local file. It then stores the callback, resolves the destination with getTargetFile
 * and builds a DownloadHandler for startDownload. startDownload rewrites the URL by media type and
 * passes it to executeDownload. The handler relays progress, optionally verifies a checksum,
 * retries with growing delays and dispatches the result. The callback, url, retryCount and
 * thumbnail fields belong to the instance and are shared by all its handlers, so a second download
 * on the same instance overwrites the first one's callback and URL.
 */
package cn.zensaro.biz.download;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.zensaro.biz.CurrentUser;
import cn.zensaro.biz.ConfigHolder;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.util.BizUtils;
import cn.zensaro.biz.util.CallbackRegistry;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.common.concurrent.ExecutorFactory;
import cn.zensaro.common.concurrent.Task;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.util.ImageUtils;
import cn.zensaro.common.util.PathUtils;
import cn.zensaro.network.nativehttp.download.FileDownloadHandler;
import cn.zensaro.network.nativehttp.download.NativeHttpClient;
import cn.zensaro.support.qiniu.android.utils.Crc32;
import cn.zensaro.support.qiniu.android.utils.Etag;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class MediaDownloader {

	/**
	 * Shared by every handler of this instance; retry() increments it and allows another attempt
	 * only while the new value is at most 3.
	 */
	private int								retryCount		= 0;
	/**
	 * Assigned by each public download method once checkDownloadable passes; dispatchResult and
	 * the failure paths of startDownload report through this field, while checkDownloadable
	 * reports through its own parameter.
	 */
	private DownloadCompletionCallback	callback;
	/**
	 * The rewritten URL built by startDownload and re-requested by retry(); startDownload resets
	 * it to an empty string first, so a media type matching no branch leaves it empty and ends in
	 * the error path.
	 */
	private String							url;
	/**
	 * Static pool shared by all instances; executeDownload submits to it only when the handler's
	 * runOnUi flag is set.
	 */
	public static final ExecutorService	executor		= ExecutorFactory.create();

	/**
	 * Set to true by downloadThumbnail before its checkDownloadable call, which makes that check
	 * look in the thumbnail directory; the other download methods pass the current value on to
	 * startDownload as isThumbnail.
	 */
	private boolean						thumbnail		= false;

	/**
	 * Expected checksum of a downloaded file; a crc32 of zero makes verifyChecksum compare the
	 * etag instead.
	 */
	public static final class FileChecksum {

		public long		crc32	= 0L;
		public String	etag	= "";
	}

	/**
	 * Resolves the destination file from the message's conversation and the URL. The directory
	 * depends on the content type, and for images on whether fileName equals the original-image
	 * marker; the leaf name is StringUtils.getFileName(tock), so the same URL always maps to the
	 * same path. For voice and file, fileName plays no part. Content types other than image, voice
	 * and file return null.
	 */
	private static File getTargetFile(ChatMessage message, ContentType type, String tock, String fileName) {
		String dir = null;
		switch (type) {
			case image:
				// downloadOriginalImage passes strings[20] and is routed to the original-image
				// directory; any other fileName lands in the thumbnail directory.
				if (fileName.equals(strings[20])) {
					dir = PathUtils.getOriginalImageDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType()
							.toString(), message.getTargetID(), message.getTargetAppKey());
				} else {
					dir = PathUtils.getThumbnailDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType()
							.toString(), message.getTargetID(), message.getTargetAppKey());
				}
				break;
			case voice:
				dir = PathUtils.getVoiceDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType().toString(),
						message.getTargetID(), message.getTargetAppKey());
				break;
			case file:
				dir = PathUtils.getFileDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType().toString(),
						message.getTargetID(), message.getTargetAppKey());
				break;
			// No directory exists for other content types, so the caller receives a null file.
			default:
				return null;
		}
		return PathUtils.getFile(dir, StringUtils.getFileName(tock));
	}

	/**
	 * Starts one HTTP transfer for the handler. With runOnUi set, the blocking
	 * NativeHttpClient.download call is wrapped in a Callable and run on the static executor, so
	 * the caller returns immediately. Otherwise it runs on the calling thread, which stays blocked
	 * until the handler's callbacks have fired.
	 */
	private void executeDownload(String url, final DownloadHandler handler) {
		if (handler.runOnUi) {
			// A final copy is needed because the anonymous Callable captures it while the
			// parameter itself is not final.
			final String t = url;
			Task.execute(new Callable() {

				public Object call() throws Exception {
					BizUtils.getHttpClient();
					NativeHttpClient.download(t, handler);
					return null;
				}
			}, executor);
		} else {
			BizUtils.getHttpClient();
			NativeHttpClient.download(url, handler);
		}

	}

	/**
	 * Receives the transfer events for one destination file. As an inner class it reads and
	 * updates the outer instance's callback, url and retryCount. Because retry() hands this same
	 * object back to executeDownload, lastProgress and checksum survive across attempts.
	 */
	final class DownloadHandler extends FileDownloadHandler {
		
		private ChatMessage				message;
		/**
		 * Highest fraction already reported, so listeners only see progress move forward, even
		 * after a retry restarts the transfer.
		 */
		private double					lastProgress	= 0;
		/**
		 * Set by the download method after construction and before startDownload. It selects
		 * asynchronous execution in executeDownload and dispatchCallback over notifyCallback in
		 * dispatchResult.
		 */
		boolean							runOnUi;
		/**
		 * Null means no verification, so onComplete reports every finished file as success.
		 */
		private MediaDownloader.FileChecksum	checksum;

		public DownloadHandler(File file, ChatMessage message, MediaDownloader.FileChecksum checksum) {
			super(file);
			this.message = message;
			this.checksum = checksum;
		}

		/**
		 * Unregisters the message's progress listeners, keyed by target id, app key and message
		 * id, before the final result goes out, so no progress fires afterwards. The file is
		 * wrapped in an Object array for dispatchCallback and passed directly to notifyCallback.
		 */
		private void dispatchResult(int resultCode, String msg, File data) {
			CallbackRegistry.removeProgressCallback(message.getTargetID(), message.getTargetAppKey(), message.getId());
			if (runOnUi) {
				BizUtils.dispatchCallback(true, callback, resultCode, msg, new Object[] { data });
			} else {
				BizUtils.notifyCallback(callback, resultCode, msg, data);
			}

		}

		// retries with exponential backoff, at most three times
		private void retry() {
			Logger.debug(strings[1], strings[4] + retryCount);
			// The increment comes before the check, so from zero the delays are 2^1=2 s, 2^2=4 s
			// and 2^3=8 s; the fourth failure reports 871404 with a null file instead of sleeping.
			++retryCount;
			if (retryCount <= 3) {
				try {
					// Sleeps on whichever thread delivered the error or completion event.
					Thread.sleep((long) (Math.pow(2, retryCount) * 1000));
				} catch (InterruptedException e) {
					// An interruption is only printed; the new attempt below still starts.
					e.printStackTrace();
				}
				// Re-requests the outer url field with this same handler, so the attempt keeps the
				// same file, checksum and runOnUi choice.
				executeDownload(url, this);
			} else {
				dispatchResult(871404, strings[5], null);
			}
		}

		/**
		 * With crc32 equal to zero it compares Etag.file case-insensitively against checksum.etag,
		 * and a null etag fails. Otherwise it requires Crc32.file to equal crc32. An IOException
		 * from either yields false, which onComplete treats like a mismatch and answers with a
		 * retry.
		 */
		private boolean verifyChecksum(File file) {
			try {
				if (0 == checksum.crc32) {
					String etag = Etag.file(file);
					return etag != null && etag.equalsIgnoreCase(checksum.etag);
				}
				if (checksum.crc32 == Crc32.file(file)) {
					return true;
				}
			} catch (IOException e) {

			}
			return false;
		}

		@Override
		public final void onError(int responseCode) {
			Logger.info(strings[1],  strings[6] + responseCode);
			retry();
		}

		@Override
		public final void onProgress(long currentFileSize, long totalFileSize) {
			// For example, 512 of 2048 bytes gives 0.25. A total of zero gives NaN when current is
			// also zero, which never passes the lastProgress comparison, or Infinity otherwise.
			double progress = (double) currentFileSize / totalFileSize;
			Collection<ProgressUpdateCallback> callbacks = CallbackRegistry.getProgressCallbacks(message.getTargetID(), message.getTargetAppKey(),
					message.getId());
			// Null means no listener is registered for this message, so nothing is scheduled.
			if (callbacks == null) {
				return;
			}

			for (final ProgressUpdateCallback callback : callbacks) {
				// Each listener chooses its own executor through isRunInUIThread.
				Executor executor = callback.isRunInUIThread() ? Task.uiExecutor : Task.backgroundExecutor;
				Task.execute(new Callable() {
					private static final String[] strings;
					static {
						String text0 = "";
						int key0;
						char[] arr = text0.toCharArray();
						for (int i = 0; i < arr.length; i++) {
							switch (i % 5) {
								case 0: {
									key0 = 42;
								}
								break;
								case 1: {
									key0 = 59;
								}
								break;
								case 2: {
									key0 = 35;
								}
								break;
								case 3: {
									key0 = 46;
								}
								break;
								default: key0 = 34;
							}
							arr[i] = (char) (arr[i] ^ key0);
						}
						text0 = new String(arr).intern();;
						strings = new String[3];
						strings[0] = text0;
						String text1 = "";
						int key1;
						arr = text1.toCharArray();
						for (int i = 0; i < arr.length; i++) {
							switch (i % 5) {
								case 0: {
									key1 = 42;
								}
								break;
								case 1: {
									key1 = 59;
								}
								break;
								case 2: {
									key1 = 35;
								}
								break;
								case 3: {
									key1 = 46;
								}
								break;
								default: key1 = 34;
							}
							arr[i] = (char) (arr[i] ^ key1);
						}
						text1 = new String(arr).intern();;
						strings[1] = text1;
						String text2 = "";
						int key2;
						arr = text2.toCharArray();
						for (int i = 0; i < arr.length; i++) {
							switch (i % 5) {
								case 0: {
									key2 = 42;
								}
								break;
								case 1: {
									key2 = 59;
								}
								break;
								case 2: {
									key2 = 35;
								}
								break;
								case 3: {
									key2 = 46;
								}
								break;
								default: key2 = 34;
							}
							arr[i] = (char) (arr[i] ^ key2);
						}
						text2 = new String(arr).intern();;
						strings[2] = text2;
					}
					
					public Object call() throws Exception {
						try {
							// The comparison and the update run on the listener's executor, not on
							// the download thread, and the catch keeps a throwing listener from
							// escaping the task.
							if (lastProgress < progress) {
								// Reports through dispatchCallback with code 0 and the fraction as
								// the only argument.
								BizUtils.dispatchCallback(true, callback, 0, strings[1], new Object[] { progress });
								lastProgress = progress;
							}
						} catch (Throwable e) {
							Logger.error(strings[0], strings[2], e);
						}
						return null;
					}
				}, executor);
			}
		}

		@Override
		public final void onComplete(File file) {
			if (checksum != null) {
				if (verifyChecksum(file)) {
					Logger.verbose(strings[1], strings[3] + file);
					dispatchResult(0, strings[0], file);
				} else {
					Logger.warn(strings[1], strings[2]);
					retry();
				}
			} else {
				Logger.verbose(strings[1], strings[3] + file);
				dispatchResult(0, strings[0], file);
			}
			
		}
		
		// string table, decoded with a rotating five-value XOR key
		private static final String[] strings;
		static {
			String text0 = "";
			int key0;
			char[] arr = text0.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key0 = 6;
					}
					break;
					case 1: {
						key0 = 4;
					}
					break;
					case 2: {
						key0 = 117;
					}
					break;
					case 3: {
						key0 = 34;
					}
					break;
					default: key0 = 67;
				}
				arr[i] = (char) (arr[i] ^ key0);
			}
			text0 = new String(arr).intern();;
			// The handler's table has seven entries, 0 to 6; its log calls use entry 1 as the tag.
			strings = new String[7];
			strings[0] = text0;
			String text1 = "";
			int key1;
			arr = text1.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key1 = 6;
					}
					break;
					case 1: {
						key1 = 4;
					}
					break;
					case 2: {
						key1 = 117;
					}
					break;
					case 3: {
						key1 = 34;
					}
					break;
					default: key1 = 67;
				}
				arr[i] = (char) (arr[i] ^ key1);
			}
			text1 = new String(arr).intern();;
			strings[1] = text1;
			String text2 = "";
			int key2;
			arr = text2.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key2 = 6;
					}
					break;
					case 1: {
						key2 = 4;
					}
					break;
					case 2: {
						key2 = 117;
					}
					break;
					case 3: {
						key2 = 34;
					}
					break;
					default: key2 = 67;
				}
				arr[i] = (char) (arr[i] ^ key2);
			}
			text2 = new String(arr).intern();;
			strings[2] = text2;
			String text3 = "";
			int key3;
			arr = text3.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key3 = 6;
					}
					break;
					case 1: {
						key3 = 4;
					}
					break;
					case 2: {
						key3 = 117;
					}
					break;
					case 3: {
						key3 = 34;
					}
					break;
					default: key3 = 67;
				}
				arr[i] = (char) (arr[i] ^ key3);
			}
			text3 = new String(arr).intern();;
			strings[3] = text3;
			String text4 = "";
			int key4;
			arr = text4.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key4 = 6;
					}
					break;
					case 1: {
						key4 = 4;
					}
					break;
					case 2: {
						key4 = 117;
					}
					break;
					case 3: {
						key4 = 34;
					}
					break;
					default: key4 = 67;
				}
				arr[i] = (char) (arr[i] ^ key4);
			}
			text4 = new String(arr).intern();;
			strings[4] = text4;
			String text5 = "";
			int key5;
			arr = text5.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key5 = 6;
					}
					break;
					case 1: {
						key5 = 4;
					}
					break;
					case 2: {
						key5 = 117;
					}
					break;
					case 3: {
						key5 = 34;
					}
					break;
					default: key5 = 67;
				}
				arr[i] = (char) (arr[i] ^ key5);
			}
			text5 = new String(arr).intern();;
			strings[5] = text5;
			String text6 = "";
			int key6;
			arr = text6.toCharArray();
			for (int i = 0; i < arr.length; i++) {
				switch (i % 5) {
					case 0: {
						key6 = 6;
					}
					break;
					case 1: {
						key6 = 4;
					}
					break;
					case 2: {
						key6 = 117;
					}
					break;
					case 3: {
						key6 = 34;
					}
					break;
					default: key6 = 67;
				}
				arr[i] = (char) (arr[i] ^ key6);
			}
			text6 = new String(arr).intern();;
			strings[6] = text6;
		}

	}

	/**
	 * Builds this.url from url by media type. With the strings[16] type it appends size parameters
	 * for thumbnails, or none otherwise. With the strings[6] type it replaces a parameter chosen
	 * by content type. With the strings[7] type it sets a thumbnail flag. An empty media type, an
	 * unmatched one or an empty rewrite reports 871101 through the callback field and makes no
	 * network call.
	 */
	private void startDownload(String url, ContentType type, boolean isThumbnail, int imageWidth, int imageHeight, DownloadHandler handler) {
		this.url = "";
		String mediaType = StringUtils.getMediaType(url);
		if (!TextUtils.isEmpty(mediaType)) {
			if (mediaType.equalsIgnoreCase(strings[16])) {
				if (isThumbnail) {
					// Width and height come from downloadThumbnail's scaled values; every other
					// caller passes 0 and 0.
					this.url = StringUtils.appendParams(url, strings[12], "", "", String.valueOf(imageWidth), "",
							String.valueOf(imageHeight));
				} else {
					this.url = StringUtils.appendParams(url);
				}
			} else if (mediaType.equalsIgnoreCase(strings[6])) {
				// Content types other than image, voice and file leave this.url empty, which leads
				// to the 871101 branch below.
				if (type.equals(ContentType.image)) {
					if (!isThumbnail) {
						this.url = StringUtils.replaceParam(url, strings[11], null);
					} else {
						this.url = StringUtils.replaceParam(url, strings[11], strings[13]);
					}
				} else if (type.equals(ContentType.voice)) {
					this.url = StringUtils.replaceParam(url, strings[15], null);
				} else if (type.equals(ContentType.file)) {
					this.url = StringUtils.replaceParam(url, strings[9], null);
				}
			} else if (mediaType.equalsIgnoreCase(strings[7])) {
				this.url = StringUtils.withThumbnailFlag(url, isThumbnail);
			}
			// The rewritten URL is logged before the emptiness check, so an empty result is logged
			// too.
			Logger.warn(strings[1], strings[8] + this.url);
			if (!StringUtils.isEmpty(this.url)) {
				executeDownload(this.url, handler);
			} else {
				Logger.info(strings[1], strings[10]);
				BizUtils.notifyCallback(callback, 871101, strings[4]);
			}
		} else {
			Logger.info(strings[1], strings[14]);
			BizUtils.notifyCallback(callback, 871101, strings[4]);
		}
	}

	/**
	 * Returns true only when a network download should start. It returns false if checkLoginState
	 * fails, if the message is null (after reporting 871101), or if the destination file already
	 * exists, in which case it reports code 0 with that file. A cached copy therefore looks like a
	 * successful download to the caller. The path mirrors getTargetFile but switches on the
	 * message's own content type and uses the thumbnail field rather than a file-name marker.
	 */
	private boolean checkDownloadable(ChatMessage message, String fileUrl, DownloadCompletionCallback callback) {
		boolean loginState = BizUtils.checkLoginState(strings[3], callback);
		if (!loginState) {
			return false;
		}
		if (message == null) {
			Logger.info(strings[1], strings[5]);
			BizUtils.notifyCallback(callback, 871101, strings[4]);
			return false;
		}
		String filePath = null;
		// Content types without a case leave filePath null, so the method returns true.
		switch (message.getContentType()) {
			case image:
				if (!thumbnail) {
					filePath = PathUtils.getOriginalImageDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType()
							.toString(), message.getTargetID(), message.getTargetAppKey())
							+ File.separator + StringUtils.getFileName(fileUrl);
				} else {
					filePath = PathUtils.getThumbnailDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType()
							.toString(), message.getTargetID(), message.getTargetAppKey())
							+ File.separator + StringUtils.getFileName(fileUrl);
				}
				break;
			case voice:
				filePath = PathUtils.getVoiceDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType().toString(), message.getTargetID(),
						message.getTargetAppKey())
						+ File.separator + StringUtils.getFileName(fileUrl);
				break;
			case file:
				filePath = PathUtils.getFileDir(ConfigHolder.mediaRoot, String.valueOf(CurrentUser.getUserId()), message.getTargetType().toString(), message.getTargetID(),
						message.getTargetAppKey())
						+ File.separator + StringUtils.getFileName(fileUrl);
				break;
		}
		// Only existence is checked here; size and checksum are not checked before the cached file
		// is handed back.
		if (filePath != null && new File(filePath).exists()) {
			BizUtils.dispatchCallback(true, callback, 0, strings[2], new Object[] { new File(filePath) });
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sets the thumbnail field first so checkDownloadable probes the thumbnail directory. It then
	 * scales the source dimensions by ImageUtils.calculateSampleSize and requests the image at the
	 * reduced size. For example, a 1200x900 source with a sample size of 4 asks for 300x225.
	 * runOnUi decides between the shared executor and the calling thread.
	 */
	public final void downloadThumbnail(final ChatMessage message, int outWidth, int outHeight, final String fileUrl, DownloadCompletionCallback callback,
			boolean runOnUi) {
		thumbnail = true;
		if (!checkDownloadable(message, fileUrl, callback)) {
			return;
		}

		ContentType type = ContentType.image;
		this.callback = callback;
		// The Options object only carries the source dimensions into calculateSampleSize; no
		// bitmap is decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = outWidth;
		options.outHeight = outHeight;

		// Passed to calculateSampleSize together with ConfigHolder.thumbnailSize.
		int maxLen = 150;
		int sampleSize = ImageUtils.calculateSampleSize(options, ConfigHolder.thumbnailSize, maxLen);

		int w = options.outWidth / sampleSize;
		int h = options.outHeight / sampleSize;
		File file = getTargetFile(message, type, fileUrl, strings[0]);

		// Thumbnails are never checksum-verified.
		DownloadHandler handler = new DownloadHandler(file, message, null);
		handler.runOnUi = runOnUi;
		startDownload(fileUrl, type, thumbnail, w, h, handler);
	}

	/**
	 * Downloads synchronously on the caller's thread, since runOnUi is forced to false, and
	 * verifies the optional checksum. The thumbnail field is passed to startDownload as
	 * isThumbnail.
	 */
	public final void downloadOriginalImage(final ChatMessage message, final String targetUrl, FileChecksum checksum, DownloadCompletionCallback callback) {
		if (!checkDownloadable(message, targetUrl, callback)) {
			return;
		}
		ContentType type = ContentType.image;
		this.callback = callback;
		// strings[20] is the marker that sends getTargetFile to the original-image directory.
		File file = getTargetFile(message, type, targetUrl, strings[20]);

		DownloadHandler handler = new DownloadHandler(file, message, checksum);
		handler.runOnUi = false;
		startDownload(targetUrl, type, thumbnail, 0, 0, handler);
	}

	/**
	 * Appends strings[18] to targetUrl. The suffixed URL, not targetUrl, is what getTargetFile
	 * names the file after and what startDownload rewrites. No checksum is applied, and runOnUi
	 * comes from the caller.
	 */
	public final void downloadVoice(final ChatMessage message, final String targetUrl, DownloadCompletionCallback callback, boolean runOnUi) {
		if (!checkDownloadable(message, targetUrl, callback)) {
			return;
		}
		ContentType type = ContentType.voice;
		this.callback = callback;

		String url = targetUrl + strings[18];
		// getTargetFile's voice branch does not use strings[17].
		File file = getTargetFile(message, type, url, strings[17]);

		DownloadHandler handler = new DownloadHandler(file, message, null);
		handler.runOnUi = runOnUi;
		startDownload(url, type, thumbnail, 0, 0, handler);
	}

	/**
	 * Like downloadOriginalImage it runs synchronously with runOnUi false and verifies the
	 * optional checksum. The file goes to the file directory, named after targetUrl.
	 */
	public final void downloadFile(final ChatMessage message, final String targetUrl, FileChecksum checksum, DownloadCompletionCallback callback) {
		if (!checkDownloadable(message, targetUrl, callback)) {
			return;
		}
		ContentType type = ContentType.file;
		this.callback = callback;
		File file = getTargetFile(message, type, targetUrl, strings[19]);

		DownloadHandler handler = new DownloadHandler(file, message, checksum);
		handler.runOnUi = false;
		startDownload(targetUrl, type, thumbnail, 0, 0, handler);
	}
	
	// string table, decoded with a rotating five-value XOR key
	private static final String[] strings;
	static {
		String text0 = "";
		int key0;
		char[] arr = text0.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key0 = 104;
				}
				break;
				case 1: {
					key0 = 121;
				}
				break;
				case 2: {
					key0 = 96;
				}
				break;
				case 3: {
					key0 = 73;
				}
				break;
				default: key0 = 102;
			}
			arr[i] = (char) (arr[i] ^ key0);
		}
		text0 = new String(arr).intern();;
		// 21 entries, indices 0 to 20, referenced across the outer class; being a static
		// initializer, it completes before any instance method can read the table.
		strings = new String[21];
		strings[0] = text0;
		String text1 = "";
		int key1;
		arr = text1.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key1 = 104;
				}
				break;
				case 1: {
					key1 = 121;
				}
				break;
				case 2: {
					key1 = 96;
				}
				break;
				case 3: {
					key1 = 73;
				}
				break;
				default: key1 = 102;
			}
			arr[i] = (char) (arr[i] ^ key1);
		}
		text1 = new String(arr).intern();;
		strings[1] = text1;
		String text2 = "";
		int key2;
		arr = text2.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key2 = 104;
				}
				break;
				case 1: {
					key2 = 121;
				}
				break;
				case 2: {
					key2 = 96;
				}
				break;
				case 3: {
					key2 = 73;
				}
				break;
				default: key2 = 102;
			}
			arr[i] = (char) (arr[i] ^ key2);
		}
		text2 = new String(arr).intern();;
		strings[2] = text2;
		String text3 = "";
		int key3;
		arr = text3.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key3 = 104;
				}
				break;
				case 1: {
					key3 = 121;
				}
				break;
				case 2: {
					key3 = 96;
				}
				break;
				case 3: {
					key3 = 73;
				}
				break;
				default: key3 = 102;
			}
			arr[i] = (char) (arr[i] ^ key3);
		}
		text3 = new String(arr).intern();;
		strings[3] = text3;
		String text4 = "";
		int key4;
		arr = text4.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key4 = 104;
				}
				break;
				case 1: {
					key4 = 121;
				}
				break;
				case 2: {
					key4 = 96;
				}
				break;
				case 3: {
					key4 = 73;
				}
				break;
				default: key4 = 102;
			}
			arr[i] = (char) (arr[i] ^ key4);
		}
		text4 = new String(arr).intern();;
		strings[4] = text4;
		String text5 = "";
		int key5;
		arr = text5.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key5 = 104;
				}
				break;
				case 1: {
					key5 = 121;
				}
				break;
				case 2: {
					key5 = 96;
				}
				break;
				case 3: {
					key5 = 73;
				}
				break;
				default: key5 = 102;
			}
			arr[i] = (char) (arr[i] ^ key5);
		}
		text5 = new String(arr).intern();;
		strings[5] = text5;
		String text6 = "";
		int key6;
		arr = text6.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key6 = 104;
				}
				break;
				case 1: {
					key6 = 121;
				}
				break;
				case 2: {
					key6 = 96;
				}
				break;
				case 3: {
					key6 = 73;
				}
				break;
				default: key6 = 102;
			}
			arr[i] = (char) (arr[i] ^ key6);
		}
		text6 = new String(arr).intern();;
		strings[6] = text6;
		String text7 = "";
		int key7;
		arr = text7.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key7 = 104;
				}
				break;
				case 1: {
					key7 = 121;
				}
				break;
				case 2: {
					key7 = 96;
				}
				break;
				case 3: {
					key7 = 73;
				}
				break;
				default: key7 = 102;
			}
			arr[i] = (char) (arr[i] ^ key7);
		}
		text7 = new String(arr).intern();;
		strings[7] = text7;
		String text8 = "";
		int key8;
		arr = text8.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key8 = 104;
				}
				break;
				case 1: {
					key8 = 121;
				}
				break;
				case 2: {
					key8 = 96;
				}
				break;
				case 3: {
					key8 = 73;
				}
				break;
				default: key8 = 102;
			}
			arr[i] = (char) (arr[i] ^ key8);
		}
		text8 = new String(arr).intern();;
		strings[8] = text8;
		String text9 = "";
		int key9;
		arr = text9.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key9 = 104;
				}
				break;
				case 1: {
					key9 = 121;
				}
				break;
				case 2: {
					key9 = 96;
				}
				break;
				case 3: {
					key9 = 73;
				}
				break;
				default: key9 = 102;
			}
			arr[i] = (char) (arr[i] ^ key9);
		}
		text9 = new String(arr).intern();;
		strings[9] = text9;
		String text10 = "";
		int key10;
		arr = text10.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key10 = 104;
				}
				break;
				case 1: {
					key10 = 121;
				}
				break;
				case 2: {
					key10 = 96;
				}
				break;
				case 3: {
					key10 = 73;
				}
				break;
				default: key10 = 102;
			}
			arr[i] = (char) (arr[i] ^ key10);
		}
		text10 = new String(arr).intern();;
		strings[10] = text10;
		String text11 = "";
		int key11;
		arr = text11.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key11 = 104;
				}
				break;
				case 1: {
					key11 = 121;
				}
				break;
				case 2: {
					key11 = 96;
				}
				break;
				case 3: {
					key11 = 73;
				}
				break;
				default: key11 = 102;
			}
			arr[i] = (char) (arr[i] ^ key11);
		}
		text11 = new String(arr).intern();;
		strings[11] = text11;
		String text12 = "";
		int key12;
		arr = text12.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key12 = 104;
				}
				break;
				case 1: {
					key12 = 121;
				}
				break;
				case 2: {
					key12 = 96;
				}
				break;
				case 3: {
					key12 = 73;
				}
				break;
				default: key12 = 102;
			}
			arr[i] = (char) (arr[i] ^ key12);
		}
		text12 = new String(arr).intern();;
		strings[12] = text12;
		String text13 = "";
		int key13;
		arr = text13.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key13 = 104;
				}
				break;
				case 1: {
					key13 = 121;
				}
				break;
				case 2: {
					key13 = 96;
				}
				break;
				case 3: {
					key13 = 73;
				}
				break;
				default: key13 = 102;
			}
			arr[i] = (char) (arr[i] ^ key13);
		}
		text13 = new String(arr).intern();;
		strings[13] = text13;
		String text14 = "";
		int key14;
		arr = text14.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key14 = 104;
				}
				break;
				case 1: {
					key14 = 121;
				}
				break;
				case 2: {
					key14 = 96;
				}
				break;
				case 3: {
					key14 = 73;
				}
				break;
				default: key14 = 102;
			}
			arr[i] = (char) (arr[i] ^ key14);
		}
		text14 = new String(arr).intern();;
		strings[14] = text14;
		String text15 = "";
		int key15;
		arr = text15.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key15 = 104;
				}
				break;
				case 1: {
					key15 = 121;
				}
				break;
				case 2: {
					key15 = 96;
				}
				break;
				case 3: {
					key15 = 73;
				}
				break;
				default: key15 = 102;
			}
			arr[i] = (char) (arr[i] ^ key15);
		}
		text15 = new String(arr).intern();;
		strings[15] = text15;
		String text16 = "";
		int key16;
		arr = text16.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key16 = 104;
				}
				break;
				case 1: {
					key16 = 121;
				}
				break;
				case 2: {
					key16 = 96;
				}
				break;
				case 3: {
					key16 = 73;
				}
				break;
				default: key16 = 102;
			}
			arr[i] = (char) (arr[i] ^ key16);
		}
		text16 = new String(arr).intern();;
		strings[16] = text16;
		String text17 = "";
		int key17;
		arr = text17.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key17 = 104;
				}
				break;
				case 1: {
					key17 = 121;
				}
				break;
				case 2: {
					key17 = 96;
				}
				break;
				case 3: {
					key17 = 73;
				}
				break;
				default: key17 = 102;
			}
			arr[i] = (char) (arr[i] ^ key17);
		}
		text17 = new String(arr).intern();;
		strings[17] = text17;
		String text18 = "";
		int key18;
		arr = text18.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key18 = 104;
				}
				break;
				case 1: {
					key18 = 121;
				}
				break;
				case 2: {
					key18 = 96;
				}
				break;
				case 3: {
					key18 = 73;
				}
				break;
				default: key18 = 102;
			}
			arr[i] = (char) (arr[i] ^ key18);
		}
		text18 = new String(arr).intern();;
		strings[18] = text18;
		String text19 = "";
		int key19;
		arr = text19.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key19 = 104;
				}
				break;
				case 1: {
					key19 = 121;
				}
				break;
				case 2: {
					key19 = 96;
				}
				break;
				case 3: {
					key19 = 73;
				}
				break;
				default: key19 = 102;
			}
			arr[i] = (char) (arr[i] ^ key19);
		}
		text19 = new String(arr).intern();;
		strings[19] = text19;
		String text20 = "";
		int key20;
		arr = text20.toCharArray();
		for (int i = 0; i < arr.length; i++) {
			switch (i % 5) {
				case 0: {
					key20 = 104;
				}
				break;
				case 1: {
					key20 = 121;
				}
				break;
				case 2: {
					key20 = 96;
				}
				break;
				case 3: {
					key20 = 73;
				}
				break;
				default: key20 = 102;
			}
			arr[i] = (char) (arr[i] ^ key20);
		}
		text20 = new String(arr).intern();;
		strings[20] = text20;
	}

}
